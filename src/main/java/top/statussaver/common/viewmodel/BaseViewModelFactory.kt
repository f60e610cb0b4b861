/*
 * Looks up ViewModels scoped to an activity or fragment. Repeated calls with the same owner and
 * class return the same instance while that owner's ViewModel store lives.
 */
package top.statussaver.common.viewmodel

import androidx.annotation.NonNull
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders

/**
 * 提供产生ViewModel实例的接口。
 */
object BaseViewModelFactory {

    fun <T : BaseViewModel> of(@NonNull activity: AppCompatActivity, modelClass: Class<T>): T {
        return ViewModelProviders.of(activity).get(modelClass)
    }

    fun <T : BaseViewModel> of(@NonNull fragment: Fragment, modelClass: Class<T>): T {
        return ViewModelProviders.of(fragment).get(modelClass)
    }
}
