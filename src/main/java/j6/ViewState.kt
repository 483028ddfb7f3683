package j6

/** What a screen shows while a request runs: LOADING shows the loading dialog, DISMISS hides it. */
enum class ViewState {
    LOADING,
    DISMISS
}
