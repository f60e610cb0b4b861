/*
 * Full-screen pager for browsing statuses passed in the launching intent, with video playback on
 * video pages, saving to the saved directory, and sharing to WhatsApp. setUpData writes to
 * dataBinding and adapter, which are created in setUpView, so setUpView has to run first. Page
 * changes update the current and previous positions and release players when the page left was a
 * video. Saves run as an Rx stream observed on the main thread; each save records its path with a
 * timestamp in preferences and adds it to a list that onBackPressed returns to the caller.
 */
package top.statussaver.status.ui.showmedia

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.viewpager.widget.ViewPager
import com.alibaba.android.arouter.facade.annotation.Route
import com.alsatec.fineadsdk.entities.FineAdEntity
import com.alsatec.fineadsdk.ui.ADEventListener
import com.alsatec.fineadsdk.ui.ImageAdDialogFragment
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import top.statussaver.base.App
import top.statussaver.base.advertise.AdConstants
import top.statussaver.common.adapter.BasePageAdapter
import top.statussaver.common.adapter.BindingItemListener
import top.statussaver.common.base.AppBaseActivity
import top.statussaver.common.utils.BindingUtil
import top.statussaver.common.utils.Constants
import top.statussaver.common.utils.LogUtil
import top.statussaver.common.utils.SpUtil
import top.statussaver.common.utils.SystemUtil
import top.statussaver.status.BR
import top.statussaver.status.R
import top.statussaver.status.bean.StatusInfo
import top.statussaver.status.databinding.ActivityShowMediaBinding
import top.statussaver.status.databinding.LayoutMediaPageItemBinding
import top.statussaver.status.util.SpConstants
import top.statussaver.status.util.StatusConstants
import top.statussaver.status.util.StatusOperationUtil

@Route(path = "/status/ShowMedia")
class ShowMediaActivity : AppBaseActivity() , BindingItemListener, ADEventListener {

    private lateinit var dataBinding: ActivityShowMediaBinding

    private lateinit var adapter: BasePageAdapter

    private var statusInfoList: ArrayList<StatusInfo> = arrayListOf()
    /**
     * Index of the page on screen; doSave and doShareByWhatsApp both act on it.
     */
    private var mCurrPosition: Int = 0
    /**
     * Page shown before the latest selection, used only to decide whether players must be
     * released.
     */
    private var mPrePosition: Int = 0
    /**
     * Controls whether the save button is visible; it is true when the intent omits the extra.
     */
    private var shouldShowSave: Boolean = false

    /**
     * Paths saved during this visit, handed back as the activity result.
     */
    private var savedStatusInfoList: ArrayList<String> = arrayListOf()

    // Saves still copying, disposed when the screen is destroyed.
    private val saves = CompositeDisposable()

    /**
     * Returns 0 because setUpView sets the content view itself through data binding.
     */
    override fun getLayoutResourceId(): Int {
        return 0
    }

    override fun setUpData() {
        intent?.let {
            statusInfoList = it.getParcelableArrayListExtra(StatusConstants.EXTRA_DATA)
            mCurrPosition = it.getIntExtra(StatusConstants.EXTRA_POSITION, 0)
            shouldShowSave = it.getBooleanExtra(StatusConstants.EXTRA_SHOW_SAVE, true)
            // Every item gets the same binding variable and page layout, so each page is inflated
            // from layout_media_page_item.
            for (data in statusInfoList) {
                data.itemId = BR.item
                data.viewType = R.layout.layout_media_page_item
            }
            adapter.bindingItemListener = this
            adapter.setDataList(statusInfoList)
            // Set after the data is loaded, so the adapter already has the page at this index.
            dataBinding.mediaPager.currentItem = mCurrPosition
        }

        if (shouldShowSave) {
            dataBinding.saveToLocal.visibility = View.VISIBLE
        } else {
            dataBinding.saveToLocal.visibility = View.GONE
        }
    }

    override fun onResume() {
        super.onResume()
        displayToNotch()
    }

    override fun onItemBind(viewBinding: ViewDataBinding, position: Int) {

        if (viewBinding is LayoutMediaPageItemBinding) {
            // The listener is registered before inflate so the newly inflated player is configured
            // at once; the page index comes from the root view's tag.
            viewBinding.viewStubVideo.viewStub!!.setOnInflateListener { _, v ->

                if (v is JCVideoPlayerStandard) {
                    loadVideo(statusInfoList[viewBinding.root.tag as Int], v)
                }
            }
            // Image pages leave the stub uninflated, so no player is created for them.
            if (statusInfoList[viewBinding.root.tag as Int].mediaType == Constants.ITEM_TYPE_VIDEO) {
                viewBinding.viewStubVideo.viewStub!!.inflate()
            }
        }
    }

    private fun loadVideo(status: StatusInfo, videoPlayer: JCVideoPlayerStandard) {

        // When size metadata is found, index 0 sets the width ratio and index 1 the height ratio;
        // otherwise the player keeps its default ratios.
        val metaData = SystemUtil.getVideoSize(status.path)
        if (metaData != null) {
            videoPlayer.widthRatio = metaData[0]
            videoPlayer.heightRatio = metaData[1]
        }
        videoPlayer.isFullScreenPlayMode = true
        videoPlayer.thumbImageView.scaleType = ImageView.ScaleType.FIT_CENTER
        videoPlayer.setShowReplayShare(false)
        videoPlayer.setUp(status.path, false, 1)

        videoPlayer.setVideoListener(object : JCVideoPlayer.VideoListener {

            override fun autoComplete() {
                videoPlayer.changeUiToCompleteClear()
            }

            // A tap on the blank area pauses in state 3, restarts through the start button in
            // state 5 and then hides that button, and does nothing in any other state.
            override fun clickBlank() {
                if (videoPlayer.currentState == 3) {
                    videoPlayer.pauseVideo()
                } else if (videoPlayer.currentState == 5) {
                    videoPlayer.startButton.performClick()
                    videoPlayer.startButton.visibility = View.GONE
                }
            }
        })

        BindingUtil.loadImage(videoPlayer.thumbImageView, status.path)
    }

    override fun setUpView() {
        dataBinding = DataBindingUtil.setContentView(this, R.layout.activity_show_media)
        adapter = BasePageAdapter(this)
        dataBinding.mediaPager.adapter = adapter
        dataBinding.mediaPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // Example: moving from page 2 to page 3 sets the previous position to 2 and the
            // current one to 3; if page 2 is a video, every player is released.
            override fun onPageSelected(position: Int) {
                mPrePosition = mCurrPosition
                mCurrPosition = position
                // The type is derived from the path, falling back to image, rather than read from
                // mediaType as in onItemBind; the size check keeps the index inside the list.
                if (mPrePosition < statusInfoList.size && SystemUtil.getMediaType(
                        statusInfoList[mPrePosition].path,
                        Constants.ITEM_TYPE_IMAGE
                    ) == Constants.ITEM_TYPE_VIDEO
                ) {
                    JCVideoPlayer.releaseAllVideos()
                }
            }
        })
    }

    @SuppressLint("CheckResult")
    fun doSave(view: View) {
        // The page may change before the copy ends, so the saved path is taken now.
        val path = statusInfoList[mCurrPosition].path
        saves.add(SystemUtil.copyToAnotherDirectory(path,
            StatusConstants.SAVED_PATH)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer<Boolean> {
                // The counter lives on SystemUtil, not this activity; counts of 3 and 6 show the
                // dialog, while 4 and 5 show a toast.
                SystemUtil.downLoadCount++
                // every third save shows an ad dialog instead of a toast
                if (SystemUtil.downLoadCount % 3 == 0) {
                    val imageAdDialogFragment = ImageAdDialogFragment.getInstance(
                        AdConstants.getNativeRandomAdId(), getString(R.string.save_success), null, false, false, this
                    )
                    imageAdDialogFragment.show(supportFragmentManager, "ads")
                } else {
                    Toast.makeText(this, getString(R.string.save_success), Toast.LENGTH_SHORT).show()
                }
                // Saving the same file twice adds its path twice.
                savedStatusInfoList.add(path)
                // The key is the file path and the value the save time, so saving the file again
                // overwrites the earlier time.
                SpUtil.putLongValue(this, SpConstants.SP_NAME_DOWNLOADED_STATUS, path, System.currentTimeMillis())

            }, Consumer<Throwable> {

                // A failed copy only logs and shows a toast; it updates neither the count nor the
                // saved list.
                LogUtil.d("copyToAnotherDirectory error ${it.localizedMessage}")
                it.printStackTrace()
                Toast.makeText(this, "Save error", Toast.LENGTH_SHORT).show()
            }))
    }

    fun doShareByWhatsApp(view: View) {
        StatusOperationUtil.shareToWhatsApp(statusInfoList[mCurrPosition], this, "/SaverShare")
    }

    fun doBack(view: View) {
        onBackPressed()
    }

    /**
     * The result is set before super finishes the activity, and only when at least one save
     * succeeded; otherwise the caller gets the default result.
     */
    override fun onBackPressed() {
        if (savedStatusInfoList.size > 0) {
            val intent = Intent()
            intent.putStringArrayListExtra(StatusConstants.EXTRA_SAVED_PATH, savedStatusInfoList)
            setResult(Activity.RESULT_OK, intent)
        }
        super.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
        JCVideoPlayer.releaseAllVideos()
        // clear disposes pending saves so that their callbacks no longer touch this destroyed
        // activity.
        saves.clear()
    }
    /**
     * Callbacks from the ad dialog opened in doSave: a load is reported with false and a click
     * with true, while a dismiss is ignored.
     */
    override fun onAdLoad(ad: FineAdEntity<*>?) {
        App.getInstance().adHelper.sendAdEvent(ad, false)
    }

    override fun onAdClick(ad: FineAdEntity<*>?) {
        App.getInstance().adHelper.sendAdEvent(ad, true)
    }

    override fun onAdDismiss(ad: FineAdEntity<*>?) {
    }
}
