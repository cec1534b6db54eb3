package app.failures

/**
 * A message-only Exception subclass whose constructor passes the text straight to Exception.
 */
class WriterException(msg: String): Exception(msg)
