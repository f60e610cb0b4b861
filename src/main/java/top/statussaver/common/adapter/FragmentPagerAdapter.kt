package top.statussaver.common.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.alibaba.android.arouter.launcher.ARouter
import top.statussaver.common.utils.LogUtil

/**
 * 跳转至Fragment到一个Adapter里
 */
class FragmentPagerAdapter(fragmentManager: FragmentManager) :
    FragmentStatePagerAdapter(fragmentManager) {

    private val pageBeans = ArrayList<FragmentPageBean>()
    private val fragments = ArrayList<Fragment>()

    /**
     * The page count follows pageBeans, which keeps only the pages whose fragment was made.
     */
    override fun getCount(): Int {
        return pageBeans.size
    }

    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    override fun getPageTitle(position: Int): CharSequence? {
        // Only the upper bound is checked before reading the title.
        if (position < pageBeans.size) {
            return pageBeans[position].pageTitle
        }
        return null
    }

    fun setPageBean(newPageBeans: List<FragmentPageBean>) {
        pageBeans.clear()
        fragments.clear()
        newPageBeans.forEach {
            var fragment: Fragment? = null
            try {
                // A route that fails, or that does not yield a Fragment, throws here and its page
                // is left out.
                fragment = ARouter.getInstance().build(it.routePath)
                    .with(it.routeData)
                    .navigation() as Fragment
                LogUtil.d("setPageBean ${fragment}")
            } catch (e: Exception) {
                LogUtil.e("setPageBean ${it.routePath} failed: $e")
            }

            if (null != fragment) {
                pageBeans.add(it)
                fragments.add(fragment!!)
            }
        }
    }
}
