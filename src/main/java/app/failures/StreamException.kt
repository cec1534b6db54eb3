/*
 * An Exception subclass built from a message alone, told apart from its siblings only by its type.
 */
package app.failures

class StreamException(msg: String): Exception(msg)
