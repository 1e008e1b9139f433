/*
 * Tracks whether a PrireRoActivity exists and has resumed, so that callers can defer work until a
 * FragmentManager can be used safely, and it offers helpers that watch a view's layout. The
 * lifecycle listener registered in init clears postResumed when the activity stops or saves state,
 * and clears activityExists and the pending queue when it is destroyed. The activity sets the
 * flags through setActivityExists and notifyPostResume. onActivityVisible either runs a callback
 * right away with a null manager or queues it until notifyPostResume drains the queue with the
 * real manager.
 */
package com.prirero.android.helpers

import android.annotation.TargetApi
import android.app.Activity
import android.app.Application
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewTreeObserver
import androidx.annotation.UiThread
import androidx.fragment.app.FragmentManager
import com.prirero.android.PrireRoActivity
import com.prirero.android.PrireRoApplication
import com.prirero.android.utils.PrireRoLog
import java.util.LinkedList

object AppHelper {

  private val appVisibleListeners = LinkedList<OnAppVisibleCallBack>()
  private val app: PrireRoApplication = PrireRoApplication.getInstance()
  internal val TAG: String = CouchTyper::class.java.simpleName
  /**
   * Created lazily on the first post from a background thread and bound to the main looper.
   */
  private var uiHandler: Handler? = null
  /**
   * True from notifyPostResume until the next stop or state save of a PrireRoActivity.
   */
  private var postResumed = false
  /**
   * While this is false, onActivityVisible drops callbacks without queuing them.
   */
  private var activityExists = false

  /**
   * Runs on the first access to AppHelper, so lifecycle events before that access are never seen.
   */
  init {
    app.registerActivityLifecycleCallbacks(object : ActivityVisibleListener() {
      // Once a PrireRoActivity stops or saves its state, new callbacks wait for the next
      // post-resume instead of running against saved fragment state.
      override fun onActivityStopped(activity: Activity) {
        if (activity is PrireRoActivity) {
          postResumed = false
        }
      }

      override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle?) {
        if (activity is PrireRoActivity) {
          postResumed = false
        }
      }

      override fun onActivityDestroyed(activity: Activity) {
        if (activity is PrireRoActivity) {
          activityExists = false
          // Callbacks still waiting for this activity's resume are discarded and are not carried
          // over to a later activity.
          appVisibleListeners.clear()
        }
      }
    })
  }

  private fun getUiHandler(): Handler? {
    if (uiHandler == null)
      uiHandler = Handler(Looper.getMainLooper())
    return uiHandler
  }

  val appId: String
    get() = app.packageName

  val appVersionName: String
    get() = ":1.46.1+2"

  val appVersion: String
    get() = "1.46.1+2"

  val isVisible: Boolean
    get() = app.isVisible

  private fun isUiThread(): Boolean = Looper.getMainLooper().thread === Thread.currentThread()

  @TargetApi(Build.VERSION_CODES.M)
  fun hasPermission(permissionToCheck: String): Boolean = app.checkSelfPermission(permissionToCheck) == PackageManager.PERMISSION_GRANTED

  fun schedule(view: View?, callBack: OnViewCreatedCallBack) {
    if (view != null) {
      // Captured before the listener is attached. If no later layout changes the height, the
      // callback never fires and the listener stays registered.
      val initialHeight = view.height
      view.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
          // notify once a layout pass has changed the view's height
          if (view.height != initialHeight) {
            view.viewTreeObserver.removeOnGlobalLayoutListener(this)
            callBack.onViewCreated(view)
          }
        }
      })
    } else
      PrireRoLog.e(TAG, "Unable to perform action after view creation since it's null")
  }

  fun waitViewHeight(view: View?, callBack: OnHeightCalculatedCallBack) {
    if (view != null) {
      val preDrawListener = object : ViewTreeObserver.OnPreDrawListener {
        override fun onPreDraw(): Boolean {
          // report the height once the view has been measured
          val viewHeight = view.height
          if (viewHeight > 0) {
            view.viewTreeObserver.removeOnPreDrawListener(this)
            callBack.onHeightCalculated(viewHeight)
          }
          // Returning true never cancels a draw. A view that stays at height 0 keeps this listener
          // attached.
          return true
        }
      }
      view.viewTreeObserver.addOnPreDrawListener(preDrawListener)
    } else
      PrireRoLog.e(TAG, "Unable to perform action after view creation since it's null")
  }

  @UiThread
  fun onActivityVisible(callBack: OnAppVisibleCallBack) {
    if (activityExists) {
      if (postResumed)
        // Only this immediate path passes null. Queued callbacks receive the real FragmentManager,
        // so implementations must handle both cases.
        runOnUiThread(Runnable { callBack.onAppVisible(null) })
      else
        appVisibleListeners.add(callBack)
    }
  }

  fun runOnUiThread(action: Runnable) {
    if (isUiThread()) {
      // On the main thread the action finishes before this call returns. Posted actions run later.
      action.run()
    } else {
      getUiHandler()?.post(action) ?: throw NullPointerException()
    }
  }

  interface OnAppVisibleCallBack {
    fun onAppVisible(currentFragmentManager: FragmentManager?)
  }

  interface OnViewCreatedCallBack {
    fun onViewCreated(listenedView: View?)
  }

  interface OnHeightCalculatedCallBack {
    fun onHeightCalculated(viewHeight: Int)
  }

  fun setActivityExists(activityExists: Boolean) {
    this.activityExists = activityExists
  }

  @UiThread
  fun notifyPostResume(supportFragmentManager: FragmentManager) {
    // Set before draining, so a callback that calls onActivityVisible runs at once instead of
    // adding to the list during iteration.
    postResumed = true
    val iterator = appVisibleListeners.iterator()
    while (iterator.hasNext()) {
      val appVisibleCallBack = iterator.next()
      appVisibleCallBack.onAppVisible(supportFragmentManager)
      // Each callback is removed only after it returns. If one throws, it stays queued and later
      // callbacks are skipped.
      iterator.remove()
    }
  }

  /**
   * Its no-op defaults let the init listener override only the three events it needs.
   */
  abstract class ActivityVisibleListener : Application.ActivityLifecycleCallbacks {
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityResumed(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle?) {}

    override fun onActivityDestroyed(activity: Activity) {}
  }
}
