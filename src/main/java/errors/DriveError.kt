/*
 * Each constant travels with a message through DriveErrorBus.errorFlow.
 */
package errors

/** The kinds of cloud drive errors that DriveErrorBus carries. */
enum class DriveError {
    USER_RECOVERABLE_AUTH,
    GOOGLE_AUTH,
}
