/*
 * Wraps a load result in one of four states, and the companion factories set the state and fill
 * data and error; only the error factories pass a throwable, and every other factory passes null
 * for it.
 */
package top.statussaver.common.viewmodel

/**
 * Holds a load state together with optional data and an optional error.
 */

class Resource<T>(state: LoadState, data: T?, error: Throwable?) {
    val state: LoadState

    val data: T?

    val error: Throwable?

    init {
        this.state = state
        this.data = data
        this.error = error
    }

    /**
     * The empty and error states can still carry data, through empty(data) and error(data,
     * throwable).
     */
    enum class LoadState {
        STATE_LOADING,
        STATE_LOAD_EMPTY,
        STATE_LOAD_SUCCESS,
        STATE_LOAD_ERROR
    }

    companion object {
        fun <T> loading(): Resource<T> {
            return Resource(LoadState.STATE_LOADING, null, null)
        }

        fun <T> loading(data: T): Resource<T> {
            return Resource(LoadState.STATE_LOADING, data, null)
        }

        /**
         * Passes null data to the two-argument form, so the result has no data, and its throwable
         * may also be null.
         */
        fun <T> error(throwable: Throwable?): Resource<T> {
            return error<T>(null, throwable)
        }

        fun <T> error(data: T?, throwable: Throwable?): Resource<T> {
            return Resource(LoadState.STATE_LOAD_ERROR, data, throwable)
        }

        fun <T> success(data: T): Resource<T> {
            return Resource(LoadState.STATE_LOAD_SUCCESS, data, null)
        }

        fun <T> empty(): Resource<T> {
            return empty<T>(null)
        }

        fun <T> empty(data: T?): Resource<T> {
            return Resource(LoadState.STATE_LOAD_EMPTY, data, null)
        }
    }
}
