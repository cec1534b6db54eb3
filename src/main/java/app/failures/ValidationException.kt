/*
 * An Exception subclass holding just a message; its constructor offers no way to attach a cause.
 */
package app.failures

class ValidationException(msg: String): Exception(msg)
