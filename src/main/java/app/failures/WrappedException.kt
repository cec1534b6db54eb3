/*
 * Wraps another Exception as the cause, so a printed stack trace shows this message and the
 * parent's trace.
 */
package app.failures

class WrappedException(msg: String,parent: Exception): Exception(msg,parent)
