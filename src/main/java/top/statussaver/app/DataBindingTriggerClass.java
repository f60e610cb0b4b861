/*
 * Empty class whose only content is the data binding BindingBuildInfo annotation.
 */
package top.statussaver.app;

import androidx.databinding.BindingBuildInfo;

@BindingBuildInfo
public class DataBindingTriggerClass {
}
