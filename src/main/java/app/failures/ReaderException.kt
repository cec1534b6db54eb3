/*
 * Defines an exception type that carries only a message string and no cause.
 */
package app.failures

class ReaderException(msg: String): Exception(msg)
