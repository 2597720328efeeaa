package logging

/** Nama lain untuk [app.logging.AppLog]. */
typealias AppLog = app.logging.AppLog
