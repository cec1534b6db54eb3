/*
 * An Exception subclass whose single constructor argument becomes its message, with no cause.
 */
package app.failures

class StoreException(s: String): Exception(s)
