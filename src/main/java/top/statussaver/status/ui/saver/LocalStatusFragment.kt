/*
 * Lists the media files of one folder in a two-column grid and follows changes on disk. It has two
 * modes: STATUS_TAG_LOCAL, whose items can be saved, and any other tag, whose items can be
 * deleted. onCreate reads the path and tag and starts a StatusObserver. getViewModel subscribes
 * putStatusInfo to the view model's LiveData, and loadStatus asks the view model to list the
 * folder. The statuses list and the adapter rows stay index-aligned, so every add, save, delete
 * and preview result edits both at one position. File events move to the main thread first, and
 * permission grants are broadcast so screens with another tag reload.
 */
package top.statussaver.status.ui.saver

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.FileObserver
import android.os.Message
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.util.Log
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.core.LogisticsCenter
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.alsatec.fineadsdk.entities.FineAdEntity
import com.alsatec.fineadsdk.ui.ADEventListener
import com.alsatec.fineadsdk.ui.ImageAdDialogFragment
import com.google.firebase.analytics.FirebaseAnalytics
import com.tbruyelle.rxpermissions2.RxPermissions

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer

import java.io.File
import java.io.IOException
import java.util.Locale

import top.statussaver.base.App
import top.statussaver.base.activity.main.BaseMainActivity
import top.statussaver.base.advertise.AdConstants
import top.statussaver.common.adapter.BaseItemAdapter
import top.statussaver.common.adapter.BindingItemListener
import top.statussaver.common.base.BaseContentFragment
import top.statussaver.common.utils.Constants
import top.statussaver.common.utils.LogUtil
import top.statussaver.common.utils.SpUtil
import top.statussaver.common.utils.SystemUtil
import top.statussaver.common.viewmodel.BaseViewModel
import top.statussaver.common.viewmodel.BaseViewModelFactory
import top.statussaver.common.widget.CommonItemDecoration
import top.statussaver.status.BR
import top.statussaver.status.R
import top.statussaver.status.bean.StatusInfo
import top.statussaver.status.databinding.FragmentLocalStatusBinding
import top.statussaver.status.databinding.LayoutStatusItemBinding
import top.statussaver.status.util.EventConstants
import top.statussaver.status.util.SpConstants
import top.statussaver.status.util.StatusConstants
import top.statussaver.status.util.StatusOperationUtil
import top.statussaver.status.viewmodel.LocalStatusViewModel

/**
 * Reachable through ARouter at the path below. It receives row binds from BaseItemAdapter through
 * BindingItemListener and ad callbacks from the dialog shown after some saves.
 */
@Route(path = "/status/fragment/local")
class LocalStatusFragment : BaseContentFragment(),
    BindingItemListener,
    ADEventListener {
    /**
     * This is the folder that is listed and watched. It stays null until onCreate reads
     * EXTRA_PATH, so loadStatus and onEventArrived must only run after a non-empty path was
     * supplied.
     */
    private var statusPath: String? = null

    /**
     * Inflated in initViewWithDataBind. Most UI updates use safe calls, so they do nothing while
     * it is null.
     */
    private var binding: FragmentLocalStatusBinding? = null

    /**
     * Assigned in getViewModel, which also subscribes putStatusInfo to its LiveData; loadStatus
     * does nothing until then.
     */
    private var localStatusViewModel: LocalStatusViewModel? = null

    /**
     * Created in initView; its row order must mirror statuses.
     */
    private var adapter: BaseItemAdapter? = null

    // 根据这个类型来判断是本地的，还是下载的
    internal var tag: Int = 0
    /**
     * Set after the first count is logged, so user_enter_status fires at most once per instance. A
     * count of -1 is logged for missing permission and 0 for an empty result.
     */
    private var hasTraceStatusCount: Boolean = false

    /**
     * Started in onCreate for a non-empty path and stopped in onDestroy.
     */
    private var observer: StatusObserver? = null

    /**
     * Built on first access instead of at field initialization.
     */
    private val rxPermissions: RxPermissions by lazy {
        RxPermissions(this)
    }

    /**
     * Backing list for the grid, also passed whole to the preview screen. Clicks look items up
     * here by ViewHolder layoutPosition, so its indexes must match adapter positions.
     */
    private val statuses = ArrayList<StatusInfo>()

    // Saves still copying, disposed when the fragment is destroyed.
    private val saves = CompositeDisposable()

    /**
     * Returns the first non-empty value among the SIM country, the network country and the default
     * locale's country, lower-cased. If all are empty it returns an empty string. For example, SIM
     * "", network "IN" and locale "US" give "in". It is read only by the debug log in initView.
     */
    private val country:String?
    get() {
        // Needs an attached fragment for context!!.
        val telephonyManager = ContextCompat.getSystemService(context!!, TelephonyManager::class.java)
        val simCountryIso = telephonyManager?.simCountryIso
        val country = Locale.getDefault().country
        val networkCountryIso = telephonyManager?.networkCountryIso

        val bundle = Bundle()
        bundle.putString("user_country", "${simCountryIso}__${country}__$networkCountryIso")
        if (LogUtil.DEBUG) {
            Log.d(LogUtil.TAG, "getUserCounty $simCountryIso $country $networkCountryIso")
        }

        return when {
            !TextUtils.isEmpty(simCountryIso) -> simCountryIso?.toLowerCase()
            !TextUtils.isEmpty(networkCountryIso) -> networkCountryIso?.toLowerCase()
            !TextUtils.isEmpty(country) -> country.toLowerCase()
            else -> ""
        }
    }

    // 启动 WhatsApp
    private fun launchWhatsApp() {
        // Launches only when the package is installed. Any exception from the launch is logged in
        // debug builds and swallowed, with no toast.
        if (context != null && SystemUtil.isPackageInstalled(context!!, Constants.PACKAGE_WHATSAPP)) {
            try {
                startActivity(context!!.packageManager.getLaunchIntentForPackage(Constants.PACKAGE_WHATSAPP))
            } catch (e: Exception) {
                if(LogUtil.DEBUG){
                    Log.d(LogUtil.TAG, "launchWhatsApp :${e.localizedMessage}")
                }
            }
            // Returning here skips the not-installed toast, also after a failed launch.
            return
        }
        Toast.makeText(context, R.string.whatsapp_no_install, Toast.LENGTH_SHORT)
            .show()
    }

    // 加载 whatsapp 的缓存
    private fun loadStatus() {
        // A missing folder shows the empty state instead of loading.
        val file = File(statusPath!!)
        if (!file.exists()) {
            showEmpty()
            return
        }
        if (LogUtil.DEBUG) {
            Log.d(LogUtil.TAG, " loadStatuses statusPath:$statusPath, tag:$tag, $localStatusViewModel")
        }
        // The view model publishes its listing through the LiveData observed in getViewModel,
        // which ends in putStatusInfo.
        statusPath?.let {
            localStatusViewModel?.loadStatuses(statusPath!!)
        }
    }

    // 把这些 StatusInfo ，显示到 RecycleView
    private fun putStatusInfo(statusInfos: List<StatusInfo>?) {
        // A null or empty result shows the empty state and logs a count of 0, but statuses and the
        // adapter keep whatever they held.
        if (statusInfos == null || statusInfos.isEmpty()) {
            showEmpty()
            traceUserStatusCount(0)
        } else {
            if (LogUtil.DEBUG) {
                Log.d(LogUtil.TAG, "putStatusInfo  tag: $tag,  size: ${statusInfos.size}")
            }
            // Stamps this screen's tag on each item before display.
            for (statusInfo in statusInfos){
                statusInfo.tag = tag
            }
            traceUserStatusCount(statusInfos.size)
            // statuses is replaced wholesale while the adapter receives the same list, which keeps
            // positions aligned.
            statuses.clear()
            statuses.addAll(statusInfos)
            showLoadSuccess()
            adapter?.setItemData(statusInfos)
        }
    }


    /**
     * Deletes the file, then removes the entry and the adapter row at the same position. A file
     * that could not be deleted keeps its row.
     */
    internal fun deleteStatus(position: Int) {
        // position is an adapter layout position, and it equals the statuses index as long as both
        // lists stay aligned.
        val file = File(statuses[position].path)
        try {
            // File.delete() reports failure by returning false, so an undeletable file leaves both
            // lists unchanged.
            if (!file.delete()) {
                return
            }
            // Both removals use one index. The FileObserver DELETE that follows then finds no
            // remaining entry and does nothing.
            statuses.removeAt(position)
            adapter?.removeAt(position)
            adapter?.notifyDataSetChanged()
            if (statuses.isEmpty()) {
                showEmpty()
            }
        } catch (e: IOException) {
            if (LogUtil.DEBUG) {
                Log.v(LogUtil.TAG, e.localizedMessage)
            }
        }
    }

    /**
     * Copies the item's file into StatusConstants.SAVED_PATH and handles the outcome on the main
     * thread. On success it bumps SystemUtil's download counter and records the source path with
     * the current time in preferences. It then drops the item from this grid. The subscription is
     * held in saves so onDestroy can clear it. A failure prints the stack trace and shows a "Save
     * error" toast.
     */
    @SuppressLint("CheckResult")
    internal fun saveStatusToLocal(position: Int) {
        // The item itself is captured, because its index can shift before the copy finishes.
        val statusInfo = statuses[position]
        saves.add(SystemUtil.copyToAnotherDirectory(
            statusInfo.path
            , StatusConstants.SAVED_PATH
        )
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // After every third successful save by the counter, an ad dialog is shown instead
                // of the toast. Counts 3, 6 and 9 get the dialog; counts 1, 2 and 4 get the toast.
                SystemUtil.downLoadCount++
                if (SystemUtil.downLoadCount % 3 == 0) {
                    val imageAdDialogFragment = ImageAdDialogFragment.getInstance(
                        AdConstants.getNativeRandomAdId(),
                        getString(R.string.save_success),
                        null
                        ,
                        false,
                        false,
                        this@LocalStatusFragment
                    )
                    // fragmentManager!!, activity!! and context!! need the fragment to still be
                    // attached when the copy completes.
                    imageAdDialogFragment.show(fragmentManager!!, "ads")
                } else {
                    Toast.makeText(activity!!, getString(R.string.save_success), Toast.LENGTH_SHORT)
                        .show()
                }

                // The preference key is the source path and the value is the save time in
                // milliseconds.
                val path = statusInfo.path
                // 保存完成后，记录已下载的文件和时间
                SpUtil.putLongValue(
                    context!!,
                    SpConstants.SP_NAME_DOWNLOADED_STATUS
                    , path, System.currentTimeMillis()
                )
                // The saved entry is looked up again, since rows added or removed during the copy
                // move it. Remove from statuses and the adapter at the same index to keep
                // positions aligned.
                val index = statuses.indexOf(statusInfo)
                // A negative index means the item left the list during the copy, for example
                // through a FileObserver DELETE, so nothing is removed.
                if (index >= 0) {
                    statuses.removeAt(index)
                    adapter?.removeAt(index)
                }

                if (statuses.isEmpty()) {
                    showEmpty()
                }

                // A full refresh also covers the case where no row was removed.
                adapter?.notifyDataSetChanged()
            }, {
                // An error leaves the item listed and the counter unchanged.
                it.printStackTrace()
                Toast.makeText(context, "Save error", Toast.LENGTH_SHORT).show()
            }))
    }


    /**
     * Reports the ad to the app's ad helper; the flag is false for a load and true for a click.
     */
    override fun onAdLoad(adEntity: FineAdEntity<*>?) {
        App.getInstance().getADHelper()
            .sendAdEvent(adEntity, false)
    }

    override fun onAdClick(adEntity: FineAdEntity<*>?) {
        App.getInstance().getADHelper()
            .sendAdEvent(adEntity, true)
    }

    /**
     * Dismissal needs no action.
     */
    override fun onAdDismiss(adEntity: FineAdEntity<*>?) {
    }

    /**
     * Switches from the empty group to the grid and hides the open-app button and both info texts.
     * Only the STATUS_TAG_LOCAL screen also sets an id on its large card.
     */
    private fun showLoadSuccess() {
        if (tag == StatusConstants.STATUS_TAG_LOCAL) {
            binding?.cosLargeCard?.setCosId(StatusConstants.COS_ID_3002)
        }

        binding?.statusRecycler?.visibility = View.VISIBLE
        binding?.noStatusGroup?.visibility = View.GONE

        if (LogUtil.DEBUG) {
            Log.e(LogUtil.TAG, "local showLoadSuccess")
        }
        binding?.actionOpenWhatsapp?.visibility = View.GONE
        binding?.statusInfoAlert?.visibility = View.GONE
        binding?.statusTitleInfo?.visibility = View.GONE
    }

    /**
     * If the activity is gone, no event is sent, but the flag is still set, so the report is not
     * retried.
     */
    private fun traceUserStatusCount(statusCount: Int) {
        // 避免重复上报
        if (hasTraceStatusCount) {
            return
        }
        val bundle = Bundle()
        bundle.putInt("status_count", statusCount)
        activity?.let {
            FirebaseAnalytics.getInstance(it).logEvent("user_enter_status", bundle)
        }

        hasTraceStatusCount = true
    }

    /**
     * Called from the FileObserver thread. Observable.just hands the work to the main thread
     * before the list and adapter are touched. The file is inserted at index 0 in both adapter and
     * statuses, so the newest file appears first.
     */
    @SuppressLint("CheckResult")
    fun addStatus(filename: String) {
        Observable.just("")
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                if (LogUtil.DEBUG) {
                    Log.d(LogUtil.TAG, "addStatus $filename $statusPath")
                }
                val statusInfo = StatusInfo()
                // FileObserver reports a name relative to the watched folder, so it is joined to
                // statusPath and made absolute, as LocalStatusDataSource lists it and saving records it.
                statusInfo.path = File(statusPath, filename).absolutePath
                // Layout and binding variable the adapter uses for this row.
                statusInfo.viewType = R.layout.layout_status_item
                statusInfo.itemId = BR.item
                statusInfo.tag = tag
                adapter?.addItemData(statusInfo, 0, true)
                statuses.add(0, statusInfo)
                // A size of 1 means the list was empty before this add, so the empty state gives
                // way to the grid.
                if (statuses.size == 1) {
                    showLoadSuccess()
                }
            }
    }

    /**
     * Removes the row of a file deleted on disk, again on the main thread. A probe StatusInfo
     * carrying only the path is found with indexOf, so matching uses StatusInfo equality. No match
     * leaves everything unchanged.
     */
    @SuppressLint("CheckResult")
    fun deleteStatus(fileName: String) {
        Observable.just("")
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                val statusInfo = StatusInfo()
                // The lookup path is built under the watched folder, as addStatus builds it.
                val statusPath = statusPath + File.separatorChar + fileName
                statusInfo.path = statusPath
                val index = statuses.indexOf(statusInfo)
                if (index >= 0) {
                    statuses.remove(statusInfo)
                    adapter?.removeAt(index)
                    adapter?.notifyDataSetChanged()
                    if (statuses.isEmpty()) {
                        showEmpty()
                    }
                }
            }
    }

    /**
     * Creates the view model through the factory and observes all media types with this fragment
     * as lifecycle owner. Results are therefore delivered only while the fragment's lifecycle is
     * active.
     */
    override fun getViewModel(): BaseViewModel? {
        localStatusViewModel =
                BaseViewModelFactory.of(this, LocalStatusViewModel::class.java)

        if (LogUtil.DEBUG) {
            Log.e(LogUtil.TAG, "getViewModel, tag: $tag,  type: 101")
        }
        localStatusViewModel!!.getLocalStatusLiveData(Constants.MEDIA_TYPE_ALL).observe(this,
                Observer { statusInfos -> putStatusInfo(statusInfos) })

        return localStatusViewModel
    }


    /**
     * Sets up a two-column vertical grid with 8dp item spacing and the adapter, then picks the
     * first screen. Without write permission it shows the empty group with the let-us-go label.
     * With permission, a STATUS_TAG_SAVED screen loads at once, while a STATUS_TAG_LOCAL screen
     * waits for onFragmentVisibleChange.
     */
    override fun initView() {
        val layoutManager = GridLayoutManager(context, 2, LinearLayoutManager.VERTICAL, false)
        binding?.statusRecycler?.layoutManager = layoutManager
        val margin = SystemUtil.dp2px(context!!, 8f)
        val itemDecorationPropsSpareArray = SparseArray<CommonItemDecoration.ItemDecorationProps>()
        itemDecorationPropsSpareArray.put(
            0,
            CommonItemDecoration.ItemDecorationProps(margin, margin, false, false)
        )
        binding?.statusRecycler?.addItemDecoration(
            CommonItemDecoration(
                itemDecorationPropsSpareArray
            )
        )
        adapter = BaseItemAdapter()
        // Each row bind comes back to onItemBind, which wires the row's controls.
        adapter!!.setViewBindingListener(this)
        binding?.statusRecycler?.adapter = adapter

        if (!rxPermissions.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            binding?.noStatusGroup?.visibility = View.VISIBLE
            binding?.statusRecycler?.visibility = View.GONE
            binding!!.actionOpenWhatsapp.text = this@LocalStatusFragment.getString(R.string.let_us_go)
        } else {
            if (tag == StatusConstants.STATUS_TAG_SAVED) {
                binding?.noStatusGroup?.visibility = View.GONE
                binding?.statusRecycler?.visibility = View.VISIBLE
                loadStatus()
            }
        }

        binding?.actionOpenWhatsapp?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (rxPermissions.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    launchWhatsApp()
                } else {
                    // On a grant, MSG_EVENT_STORAGE_PERMISSION_GRANTED carries this tag in arg1.
                    // Screens with another tag then reload through onEventArrived, while this one
                    // loads directly.
                    rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .subscribe(object : Consumer<Boolean> {
                            override fun accept(granted: Boolean) {
                                if (granted) {
                                    val message = Message.obtain()
                                    // 通知其他界面重新读取 status
                                    message.what = EventConstants.MSG_EVENT_STORAGE_PERMISSION_GRANTED
                                    message.arg1 = tag
                                    sendEvent(message)
                                    loadStatus()
                                } else {
                                    if (context != null) {
                                        Toast.makeText(
                                            context!!,
                                            "No granted Permission!!",
                                            Toast.LENGTH_SHORT
                                        )
                                            .show()
                                    }
                                }
                            }
                        })
                }
            }
        })

        // The second toolbar action opens the saved screen.
        binding?.toolbarAction2?.setOnClickListener(SavedNavigationListener)
        if (LogUtil.DEBUG) {
            Log.d(LogUtil.TAG, "show Action 1 " + (tag == StatusConstants.STATUS_TAG_SAVED || TextUtils.equals("in", country)))
        }
        // The first toolbar action is shown only on a STATUS_TAG_SAVED screen, where it finishes
        // the hosting activity.
        if (tag == StatusConstants.STATUS_TAG_SAVED) {
            binding?.toolbarAction1?.visibility = View.VISIBLE
        } else {
            binding?.toolbarAction1?.visibility = View.GONE
        }
        binding?.toolbarAction1?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (tag == StatusConstants.STATUS_TAG_SAVED && activity != null) {
                    activity!!.finish()
                }
            }
        })
    }

    override fun initViewWithDataBind(inflater: LayoutInflater): ViewGroup {
        binding = FragmentLocalStatusBinding.inflate(inflater)
        // Pushes the tag into the layout's binding variable.
        binding?.tag = tag
        return binding!!.root as ViewGroup
    }

    override fun getLayoutResourceId(): Int {
        return 0
    }

    /**
     * Opting in routes bus messages, such as the permission broadcast, to onEventArrived.
     */
    override fun isBindEventBus(): Boolean {
        return true
    }

    /**
     * Only the STATUS_TAG_LOCAL screen registers its views with the main activity, and the cast
     * requires that host to be a BaseMainActivity.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (LogUtil.DEBUG) {
            Log.e(LogUtil.TAG, "MainFragment onActivityCreated")
        }
        if (tag == StatusConstants.STATUS_TAG_LOCAL) {
            (activity as BaseMainActivity).setMainLayoutId(0, 0
                    , R.id.cosIcon, 0, R.id.cosFloatButton)
        }
    }

    /**
     * An OK result from the preview screen with EXTRA_SAVED_PATH lists the files saved there. Each
     * one is removed from statuses and the adapter at one index, and a single refresh follows.
     * Every other result goes to the base class.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (LogUtil.DEBUG) {
            Log.e(
                LogUtil.TAG,
                "onActivityResult, requestCode: $requestCode, resultCode: $resultCode"
            )
        }
        // 从媒体预览界面返回
        if (requestCode == StatusConstants.REQUEST_CODE_SHOW_MEDIA && resultCode == Activity.RESULT_OK) {
            val savedPaths = data?.getStringArrayListExtra(StatusConstants.EXTRA_SAVED_PATH)
            if(savedPaths!=null && savedPaths.size>0){
                for (path in savedPaths){
                    val statusInfo = StatusInfo()
                    statusInfo.path = path
                    val index = statuses.indexOf(statusInfo)
                    if(index>=0){
                        // remove() drops the first equal entry, the same one indexOf found.
                        statuses.remove(statusInfo)
                        adapter?.removeAt(index)
                    }
                }

                adapter?.notifyDataSetChanged()
                if(statuses.isEmpty()){
                    showEmpty()
                }
            }
        } else{
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Arguments supply the folder and the tag, with the tag defaulting to STATUS_TAG_LOCAL.
     * Without arguments, neither is set and no observer starts.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bundle = arguments
        if (bundle != null) {
            statusPath = bundle.getString(StatusConstants.EXTRA_PATH)
            tag = bundle.getInt(StatusConstants.EXTRA_STATUS_TAG, StatusConstants.STATUS_TAG_LOCAL)
            if (LogUtil.DEBUG) {
                Log.d(LogUtil.TAG, "onCreate $statusPath $tag")
            }

            if (!TextUtils.isEmpty(statusPath)) {
                // 监听目录变化
                observer = StatusObserver(statusPath!!)
                observer!!.startWatching()
            }
        }
    }

    /**
     * Clearing saves disposes pending copies, so their callbacks no longer run after destruction.
     */
    override fun onDestroy() {
        super.onDestroy()
        observer?.stopWatching()
        saves.clear()
    }

    /**
     * Reloads only when a screen with a different tag reported the grant, because the sender
     * already loads itself.
     */
    override fun onEventArrived(message: Message) {
        if (message.what == EventConstants.MSG_EVENT_STORAGE_PERMISSION_GRANTED) {
            if (message.arg1 != tag) {
                // 其他界面通知需要重新读取
                localStatusViewModel?.loadStatuses(statusPath!!)
            }
        }
    }

    /**
     * Only a STATUS_TAG_LOCAL screen reacts. Without permission it shows the empty group and logs
     * -1. Otherwise it reloads the folder every time it becomes visible.
     */
    override fun onFragmentVisibleChange(isVisible: Boolean) {
        if (LogUtil.DEBUG) {
            Log.d(LogUtil.TAG, "onFragmentVisibleChange $isVisible, $tag, ${isFirst()}")
        }
        if (isVisible) {
            if(tag == StatusConstants.STATUS_TAG_LOCAL) {
                if (!rxPermissions.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    binding?.noStatusGroup?.visibility = View.VISIBLE
                    binding?.statusRecycler?.visibility = View.GONE
                    traceUserStatusCount(-1)
                } else {
                    if (tag == StatusConstants.STATUS_TAG_LOCAL) {
                        binding?.noStatusGroup?.visibility = View.GONE
                        binding?.statusRecycler?.visibility = View.VISIBLE
                        loadStatus()
                    }
                }
                setFirst(true)
            }
        }
    }

    /**
     * Row positions are read at click time from the ViewHolder held in the root view's tag, not
     * from the bind-time position. They therefore stay correct after rows are inserted or removed.
     */
    override fun onItemBind(viewBinding: ViewDataBinding, position: Int) {
        if (viewBinding is LayoutStatusItemBinding) {
            viewBinding.statusPreview.setOnClickListener(object :View.OnClickListener{
                override fun onClick(view: View) {
                    // Opens the preview with the whole list and the clicked position, offering
                    // save only on a STATUS_TAG_LOCAL screen. The route is resolved by hand with
                    // LogisticsCenter, so startActivityForResult returns the result to this
                    // fragment's onActivityResult.
                    val postcard = ARouter.getInstance().build("/status/ShowMedia")
                        .withParcelableArrayList(StatusConstants.EXTRA_DATA, statuses)
                        .withInt(
                            StatusConstants.EXTRA_POSITION,
                            (viewBinding.root.tag as RecyclerView.ViewHolder).layoutPosition
                        )
                        .withBoolean(StatusConstants.EXTRA_SHOW_SAVE, tag == StatusConstants.STATUS_TAG_LOCAL)
                    LogisticsCenter.completion(postcard)
                    val intent = Intent(context, postcard.destination)
                    intent.putExtras(postcard.extras)
                    startActivityForResult(intent, StatusConstants.REQUEST_CODE_SHOW_MEDIA)
                }
            })

            // Save or delete, chosen by tag inside StatusActionClickListener.
            viewBinding.statusAction1.setOnClickListener(StatusActionClickListener(this, viewBinding))

            viewBinding.statusAction2.setOnClickListener(object :View.OnClickListener{
                override fun onClick(view: View) {
                    if(context != null){
                        val status = statuses[(viewBinding.root.tag as RecyclerView.ViewHolder).layoutPosition]
                        // Shares the item; the last argument differs between the two modes.
                        StatusOperationUtil.shareToWhatsApp(status, context!!, if(tag == StatusConstants.STATUS_TAG_LOCAL)
                            "/SaverShare" else "/GalleryShare"
                        )
                    }
                }
            })
        }
    }

    override fun showEmpty() {
        binding?.statusRecycler?.visibility = View.GONE
        binding?.noStatusGroup?.visibility = View.VISIBLE
        // Also replaces the let-us-go label set when permission was missing.
        binding?.actionOpenWhatsapp?.setText(R.string.open_whatsapp_status)
    }

    /**
     * Errors reuse the empty state.
     */
    override fun showError() {
        showEmpty()
    }

    /**
     * An inner class, so it can call this fragment's addStatus and deleteStatus. FileObserver
     * delivers onEvent on its own thread, which is why both methods switch to the main thread.
     */
    inner class StatusObserver : FileObserver {
        constructor(path: String) : super(path) {}

        override fun onEvent(event: Int, path: String?) {
            // Masking keeps only event bits, so a CREATE or DELETE carrying extra flag bits still
            // matches. Every other event is ignored.
            val action = event and FileObserver.ALL_EVENTS
            when (action) {
                FileObserver.CREATE -> if (!TextUtils.isEmpty(path) && path != null) {
                    addStatus(path)
                }
                FileObserver.DELETE -> if (!TextUtils.isEmpty(path) && path != null) {
                    deleteStatus(path)
                }
                else -> {
                }
            }
        }
    }
}
