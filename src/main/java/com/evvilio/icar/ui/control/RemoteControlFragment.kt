/*
 * Drives a remote car-control screen with four command buttons, a car picture with a state icon,
 * and a manual refresh button. A press disables all four controls, plays the background animation,
 * highlights the pressed control, records currentAction and calls mViewModel.controlCar. The
 * getRemoteControlResult observer then uses currentAction to pick the icon or foreground
 * animation, and stopGif schedules RxJava timers that hide the animations, reset the colours and
 * re-enable the controls. Car status arrives from the carStatusResult LiveData or from a
 * CarInfoEvent on EventBus, and setCarData applies it. The isFromClick, lockStatus and
 * lastUpdateTime fields are shared across these paths, and EventBus registration in initView is
 * undone in onDestroyView.
 */
package com.evvilio.icar.ui.control

import android.view.View

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer

import com.evrivik.baselibrary.baselib.base.fragment.BaseFragment
import com.evrivik.baselibrary.baselib.utils.LoadingWithTip
import com.evrivik.baselibrary.baselib.utils.ext.clicksThrottleFirst
import com.evrivik.baselibrary.baselib.utils.ext.sp
import com.evvilio.icar.MainApplication
import com.evvilio.icar.R
import com.evvilio.icar.domain.entity.CarStatusResult
import com.evvilio.icar.event.CarInfoEvent
import com.evvilio.icar.event.RefreshCarNumEvent
import com.evvilio.icar.event.RefreshControlCarStatusEvent
import com.evvilio.icar.event.UnbindEvent
import com.evvilio.icar.ui.home.ControlViewModel
import com.evvilio.icar.ui.home.HomeActivity
import com.evvilio.icar.ui.home.controlKodeinModule
import com.evvilio.icar.utils.checkBeforeClick
import com.evvilio.icar.utils.ext.toCurrentTimeMili
import com.evvilio.icar.view.dialog.ControlTipDialog
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.ObservableSubscribeProxy

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.fragment_remote_control.*
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.kodein.di.Kodein
import org.kodein.di.generic.instance

import timber.log.Timber

class RemoteControlFragment : BaseFragment() {

    companion object {
        fun getInstance() = RemoteControlFragment()
    }

    /**
     * Null until the first successful status or control result, so onResume leaves the refresh
     * label untouched until then.
     */
    private var lastUpdateTime: Long? = null

    /**
     * Extends parentKodein and then imports controlKodeinModule, so mViewModel is resolved from
     * that module while the parent bindings stay reachable.
     */
    override val kodein: Kodein = Kodein.lazy(false) {
        //导入自己的module
        extend(parentKodein)
        import(controlKodeinModule)
    }

    override val layoutId: Int = R.layout.fragment_remote_control

    /**
     * Resolved from kodein on first access; initView also hands it to mBaseViewModel.
     */
    val mViewModel: ControlViewModel by instance()

    /**
     * Index 0..3 of the last pressed control. It is set before controlCar is called so that the
     * result observer and stopGif pick the matching animation and timers. Its default of 0 means a
     * result that arrives without any press is treated as action 0.
     */
    private var currentAction = 0

    /**
     * -1 when the lock state is unknown, otherwise 0 or 1 from centralLock or from a successful
     * action 0 or 1. While it is -1, the state icon stays hidden after an action finishes.
     */
    private var lockStatus = -1

    /**
     * The isRegistered check stops EventBus from throwing on a second register if initView runs
     * again for a new view.
     */
    override fun initView() {
        mBaseViewModel = mViewModel
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    /**
     * Only the refresh button sets this to true. While it is true, a car-status result shows a
     * toast and a bind-info result runs checkBeforeClick. Every result observer resets it to
     * false, even when the result is null.
     */
    var isFromClick = true

    /**
     * Bound (bindStatus 2) with a vin: fetch the car status without a toast. Not bound: fetch the
     * bind info instead. Bound with an empty vin fetches nothing and leaves isFromClick unchanged.
     */
    override fun onResume() {
        super.onResume()
        Timber.e("RemoteControlFragment -- onResume")
        if (MainApplication.bindStatus() == 2) {
            val vin = sp.getString("login.vin")
            if (!vin.isNullOrEmpty()) {
                mViewModel.getCarStatus(vin)
                isFromClick = false
            }

        } else {
            isFromClick = false
            mViewModel.getBindInfo()
        }

        // Reformats the label from the stored time so it is current again after the fragment was
        // paused; it is skipped while unbound.
        lastUpdateTime?.let {
            if (MainApplication.bindStatus() == 2) {
                idInfoRefreshTime.text = "更新于：${it.toCurrentTimeMili()}"
            }
        }
    }

    override fun initObserver() {
        // Stores bind_status and reloads MainApplication's bind status before anything reads it.
        // bind_status is compared here as the string "2", while bindStatus() is compared elsewhere
        // as the integer 2. checkBeforeClick runs with an empty block only for its own effects,
        // and only when the refresh button caused the request.
        mViewModel.bindInfoResult.observe(this, Observer {
            if (it != null) {
                sp.put("login.bind", it.bind_status)
                MainApplication.INSTANCE.loadBindStatus()
                if (it.bind_status == "2") {
                    val vin = sp.getString("login.vin")
                    if (!vin.isNullOrEmpty()) {
                        mViewModel.getCarStatus(vin)
                    }
                }
                HomeActivity.bindFailReason = it.remarks
                if (isFromClick) {
                    checkBeforeClick { }
                }
            }
            isFromClick = false
        })

        // The loading tip is dismissed on every result. On success, action 0 or 1 sets lockStatus
        // and the icon and blocks manual refresh for 2000 ms through resetRefreshing. Action 2 or
        // 3 plays a foreground animation. stopGif then schedules the cleanup. On false or null,
        // the cleanup runs at once and no dialog is shown.
        mViewModel.getRemoteControlResult.observe(this, Observer {
            LoadingWithTip.dismiss()
            if (it == true) {
                lastUpdateTime = System.currentTimeMillis()
                lastUpdateTime?.let {
                    idInfoRefreshTime.text = "更新于：${it.toCurrentTimeMili()}"
                }
                when (currentAction) {
                    0 -> {
                        lockStatus = 0
                        ivCurrentState.setImageResource(R.drawable.ic_icon01)
                        isRefreshing = true
                        resetRefreshing()
                    }
                    1 -> {
                        lockStatus = 1
                        ivCurrentState.setImageResource(R.drawable.ic_icon02)
                        isRefreshing = true
                        resetRefreshing()
                    }
                    2 -> {
                        ivCarFg.visibility = View.VISIBLE
                        ivCarFg.setGifResource(R.drawable.ic_close_window)
                        ivCarFg.play()
                    }
                    3 -> {
                        ivCarFg.visibility = View.VISIBLE
                        ivCarFg.setGifResource(R.drawable.ic_lighting_gif)
                        ivCarFg.play()
                    }
                }
                // Example for action 2: the foreground animation starts now; at 1800 ms it is
                // hidden and the tip dialog is shown; at 2800 ms the background is hidden, the
                // colours are reset, the status is refetched and the controls are re-enabled.
                stopGif(currentAction)
            } else {
                ivCarBg.pause()
                ivCarBg.visibility = View.GONE
                resetControlColor()
                if (lockStatus != -1) {
                    ivCurrentState.visibility = View.VISIBLE
                }
                doEnable()
            }
        })
        // Posting CarInfoEvent with from = 2 shares the status with other subscribers.
        // carInfoEvent ignores from = 2, so this fragment does not apply its own post twice.
        mViewModel.carStatusResult.observe(this, Observer {
            if (it != null) {
                if (isFromClick) {
                    toast("刷新成功")
                }
                lastUpdateTime = System.currentTimeMillis()
                lastUpdateTime?.let {
                    idInfoRefreshTime.text = "更新于：${it.toCurrentTimeMili()}"
                }
                setCarData(it)
                EventBus.getDefault().post(CarInfoEvent(2, it))
            }
            isFromClick = false
        })
    }

    /**
     * Clears isRefreshing 2000 ms after it was last set; a later call restarts the wait.
     */
    private fun resetRefreshing() {
        resetJob?.cancel()
        resetJob = launch {
            delay(2000)
            isRefreshing = false
        }
    }

    /**
     * While this is true, the refresh button shows a toast instead of fetching. Only
     * resetRefreshing clears it.
     */
    var isRefreshing = false
    private var resetJob: Job? = null

    /**
     * A null or empty plate shows "-". centralLock 0 or 1 sets lockStatus and shows the matching
     * icon; any other value sets lockStatus to -1 and hides the icon.
     */
    private fun setCarData(it: CarStatusResult) {
        if (it.plateNumber.isNullOrEmpty()) {
            tvControlCarNum.text = "-"
        } else {
            tvControlCarNum.text = it.plateNumber
        }
        when (it.centralLock) {
            0 -> {
                lockStatus = 0
                ivCurrentState.setImageResource(R.drawable.ic_icon01)
                ivCurrentState.visibility = View.VISIBLE
            }
            1 -> {
                lockStatus = 1
                ivCurrentState.setImageResource(R.drawable.ic_icon02)
                ivCurrentState.visibility = View.VISIBLE
            }
            else -> {
                lockStatus = -1
                ivCurrentState.visibility = View.GONE
            }
        }
    }

    /**
     * Every path that ends an action (the failure branch and each final timer in stopGif) pauses
     * and hides this view again.
     */
    fun startGif() {
        ivCarBg.visibility = View.VISIBLE
        ivCarBg.play()
    }

    /**
     * Each timer emits on the io scheduler and is observed on the main thread, so the view changes
     * run on the UI thread. AutoDispose ties each subscription to scopeProvider, so pending timers
     * are dropped when that scope ends. Delays, measured from this call: lock/unlock 1 s, window
     * 1800 ms and 2800 ms, lights 3 s and 4 s.
     */
    private fun stopGif(type: Int) {
        when (type) {
            //如果是车门开关，只显示bg
            0, 1 -> {
                // For lock and unlock the dialog is shown at once, and only while the fragment has
                // an activity.
                activity?.let {
                    val tipDialog = ControlTipDialog(type)
                    tipDialog.show(activity!!.supportFragmentManager, "tip")
                }
                // Lock and unlock do not refetch the status. lockStatus and the icon were already
                // set by the result observer, so making the icon visible again shows the new
                // state.
                Observable.timer(1, TimeUnit.SECONDS)
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .`as`<ObservableSubscribeProxy<Long>>(
                        AutoDispose.autoDisposable<Long>(
                            scopeProvider
                        )
                    )
                    .subscribe {
                        ivCarBg.pause()
                        ivCarBg.visibility = View.GONE
                        resetControlColor()
                        if (lockStatus != -1) {
                            ivCurrentState.visibility = View.VISIBLE
                        }
                        doEnable()
                    }
            }
            //如果是车窗，显示fg
            2 -> {
                Observable.timer(1800, TimeUnit.MILLISECONDS)
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .`as`<ObservableSubscribeProxy<Long>>(
                        AutoDispose.autoDisposable<Long>(
                            scopeProvider
                        )
                    )
                    .subscribe {
                        ivCarFg.pause()
                        ivCarFg.visibility = View.GONE
                        // The dialog is shown only if the fragment still has an activity when the
                        // timer fires.
                        activity?.let {
                            val tipDialog = ControlTipDialog(type)
                            tipDialog.show(activity!!.supportFragmentManager, "tip")
                        }
                    }
                // Both timers are subscribed in the same call, so this one fires 1000 ms after the
                // one above.
                Observable.timer(2800, TimeUnit.MILLISECONDS)
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .`as`<ObservableSubscribeProxy<Long>>(
                        AutoDispose.autoDisposable<Long>(
                            scopeProvider
                        )
                    )
                    .subscribe {
                        ivCarBg.pause()
                        ivCarBg.visibility = View.GONE
                        resetControlColor()
                        // The status is refetched with isFromClick false, so no toast appears.
                        // ivCurrentState becomes visible again only when setCarData sees
                        // centralLock 0 or 1. With an empty vin it stays hidden.
                        val vin = sp.getString("login.vin")
                        if (!vin.isNullOrEmpty()) {
                            mViewModel.getCarStatus(vin)
                            isFromClick = false
                        }
                        doEnable()
                    }
            }
            //如果是车灯，显示fg
            3 -> {
                Observable.timer(3, TimeUnit.SECONDS)
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .`as`<ObservableSubscribeProxy<Long>>(
                        AutoDispose.autoDisposable<Long>(
                            scopeProvider
                        )
                    )
                    .subscribe {
                        // Hides the lights animation at 3 s and shows the tip dialog, mirroring
                        // the window branch.
                        ivCarFg.pause()
                        ivCarFg.visibility = View.GONE
                        activity?.let {
                            val tipDialog = ControlTipDialog(type)
                            tipDialog.show(activity!!.supportFragmentManager, "tip")
                        }
                    }
                // Fires 1 s after the timer above; it refetches the status and re-enables the
                // controls.
                Observable.timer(4, TimeUnit.SECONDS)
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .`as`<ObservableSubscribeProxy<Long>>(
                        AutoDispose.autoDisposable<Long>(
                            scopeProvider
                        )
                    )
                    .subscribe {
                        ivCarBg.pause()
                        ivCarBg.visibility = View.GONE
                        resetControlColor()
                        val vin = sp.getString("login.vin")
                        if (!vin.isNullOrEmpty()) {
                            mViewModel.getCarStatus(vin)
                            isFromClick = false
                        }
                        doEnable()
                    }
            }

        }
    }

    /**
     * Shows the icon for actions 0–2, or for action 3 shows ivFindCar in place of the state icon.
     */
    private fun setCarPic() {
        when (currentAction) {
            0 -> {
                ivCurrentState.setImageResource(R.drawable.ic_icon01)
                ivCurrentState.visibility = View.VISIBLE
                ivFindCar.visibility = View.GONE
            }
            1 -> {
                ivCurrentState.setImageResource(R.drawable.ic_icon02)
                ivCurrentState.visibility = View.VISIBLE
                ivFindCar.visibility = View.GONE
            }
            2 -> {
                ivCurrentState.setImageResource(R.drawable.ic_icon03)
                ivCurrentState.visibility = View.VISIBLE
                ivFindCar.visibility = View.GONE
            }
            3 -> {
                ivFindCar.visibility = View.VISIBLE
                ivCurrentState.visibility = View.GONE
            }
        }
    }

    /**
     * The four control handlers share one sequence inside checkBeforeClick: loading tip, disable
     * all controls, start the background animation, hide the state icon, highlight the pressed
     * control, set currentAction, then send the command. The mapping is control1 → action 0,
     * controlCar(1, 0); control2 → 1, (1, 1); control3 → 2, (4, 0); control4 → 3, (5, 1).
     */
    override fun initClicks() {
        clControl1.clicksThrottleFirst()
            .`as`<ObservableSubscribeProxy<Unit>>(
                AutoDispose.autoDisposable<Unit>(
                    scopeProvider
                )
            )
            .subscribe {
                checkBeforeClick {
                    activity?.let {
                        LoadingWithTip.show(activity!!, "正在发送指令")
                    }
                    notEnable()
                    startGif()
                    ivCurrentState.visibility = View.GONE
                    setControlColor1(true)
                    // currentAction must be set before controlCar, because the result observer
                    // reads it when the response arrives.
                    currentAction = 0
                    mViewModel.controlCar(1, 0)
                }
            }
        clControl2.clicksThrottleFirst()
            .`as`<ObservableSubscribeProxy<Unit>>(
                AutoDispose.autoDisposable<Unit>(
                    scopeProvider
                )
            )
            .subscribe {
                checkBeforeClick {
                    activity?.let {
                        LoadingWithTip.show(activity!!, "正在发送指令")
                    }
                    notEnable()
                    startGif()
                    ivCurrentState.visibility = View.GONE
                    setControlColor2(true)
                    currentAction = 1
                    mViewModel.controlCar(1, 1)
                }
            }
        clControl3.clicksThrottleFirst()
            .`as`<ObservableSubscribeProxy<Unit>>(
                AutoDispose.autoDisposable<Unit>(
                    scopeProvider
                )
            )
            .subscribe {
                checkBeforeClick {
                    activity?.let {
                        LoadingWithTip.show(activity!!, "正在发送指令")
                    }
                    notEnable()
                    startGif()
                    setControlColor3(true)
                    ivCurrentState.visibility = View.GONE
                    currentAction = 2
                    mViewModel.controlCar(4, 0)
                }
            }
        clControl4.clicksThrottleFirst()
            .`as`<ObservableSubscribeProxy<Unit>>(
                AutoDispose.autoDisposable<Unit>(
                    scopeProvider
                )
            )
            .subscribe {
                checkBeforeClick {
                    activity?.let {
                        LoadingWithTip.show(activity!!, "正在发送指令")
                    }
                    notEnable()
                    startGif()
                    ivCurrentState.visibility = View.GONE
                    setControlColor4(true)
                    currentAction = 3
                    mViewModel.controlCar(5, 1)
                }
            }
        ivControlUpdateInfo.clicksThrottleFirst()
            .`as`<ObservableSubscribeProxy<Unit>>(
                AutoDispose.autoDisposable<Unit>(
                    scopeProvider
                )
            )
            .subscribe {
                // Set first so that both branches below count as a user refresh. In the bind-info
                // branch, the observer then runs checkBeforeClick itself.
                isFromClick = true
                // Not bound yet: refresh the bind info instead of the car status
                if (MainApplication.bindStatus() == 1) {
                    mViewModel.getBindInfo()
                    return@subscribe
                }
                checkBeforeClick {
                    // A refresh pressed within 2000 ms of a successful lock or unlock is refused
                    // with a toast.
                    if (isRefreshing) {
                        toast("获取最新车辆状态中，请稍后重试。")
                    } else {
                        val vin = sp.getString("login.vin")
                        if (!vin.isNullOrEmpty()) {
                            showLoading()
                            mViewModel.getCarStatus(vin)
                        }
                    }
                }
            }
    }

    /**
     * Calls each setter with its default on = false, returning all four controls to the white,
     * unhighlighted style.
     */
    private fun resetControlColor() {
        setControlColor1()
        setControlColor2()
        setControlColor3()
        setControlColor4()
    }

    /**
     * Paired with doEnable. Every path that ends an action calls doEnable, so the controls stay
     * disabled only while a command is pending.
     */
    fun notEnable() {
        clControl1.isEnabled = false
        clControl2.isEnabled = false
        clControl3.isEnabled = false
        clControl4.isEnabled = false
    }

    private fun doEnable() {
        clControl1.isEnabled = true
        clControl2.isEnabled = true
        clControl3.isEnabled = true
        clControl4.isEnabled = true
    }

    /**
     * With on = true, draws control 1 in the highlighted red background with white text; otherwise
     * in white with dim text. If the fragment has no context, nothing changes.
     */
    fun setControlColor1(on: Boolean = false) {
        context?.let {
            if (on) {
                clControl1.background =
                    ContextCompat.getDrawable(it, R.drawable.bg_radius3_e63c0d)
                ivControl1.setImageResource(R.drawable.ic_lock_on)
                tvControl1.setTextColor(ContextCompat.getColor(it, R.color.color_ffffff))
            } else {
                clControl1.background =
                    ContextCompat.getDrawable(it, R.drawable.bg_radius3_ffffff)
                ivControl1.setImageResource(R.drawable.ic_lock_off)
                tvControl1.setTextColor(ContextCompat.getColor(it, R.color.color_87000000))
            }
        }
    }

    /**
     * Same highlight rule as setControlColor1, applied to control 2 and its unlock icons.
     */
    fun setControlColor2(on: Boolean = false) {
        context?.let {
            if (on) {
                clControl2.background =
                    ContextCompat.getDrawable(it, R.drawable.bg_radius3_e63c0d)
                ivControl2.setImageResource(R.drawable.ic_unlock_on)
                tvControl2.setTextColor(ContextCompat.getColor(it, R.color.color_ffffff))
            } else {
                clControl2.background =
                    ContextCompat.getDrawable(it, R.drawable.bg_radius3_ffffff)
                ivControl2.setImageResource(R.drawable.ic_unlock_off)
                tvControl2.setTextColor(ContextCompat.getColor(it, R.color.color_87000000))
            }
        }
    }

    /**
     * Same highlight rule as setControlColor1, applied to control 3 and its door icons.
     */
    fun setControlColor3(on: Boolean = false) {
        context?.let {
            if (on) {
                clControl3.background =
                    ContextCompat.getDrawable(it, R.drawable.bg_radius3_e63c0d)

                ivControl3.setImageResource(R.drawable.ic_door_on)
                tvControl3.setTextColor(ContextCompat.getColor(it, R.color.color_ffffff))
            } else {
                clControl3.background =
                    ContextCompat.getDrawable(it, R.drawable.bg_radius3_ffffff)
                ivControl3.setImageResource(R.drawable.ic_door_off)
                tvControl3.setTextColor(ContextCompat.getColor(it, R.color.color_87000000))
            }
        }
    }

    /**
     * Same highlight rule as setControlColor1, applied to control 4 and its find-car icons.
     */
    fun setControlColor4(on: Boolean = false) {
        context?.let {
            if (on) {
                clControl4.background =
                    ContextCompat.getDrawable(it, R.drawable.bg_radius3_e63c0d)
                ivControl4.setImageResource(R.drawable.ic_find_car)
                tvControl4.setTextColor(ContextCompat.getColor(it, R.color.color_ffffff))
            } else {
                clControl4.background =
                    ContextCompat.getDrawable(it, R.drawable.bg_radius3_ffffff)
                ivControl4.setImageResource(R.drawable.ic_find_off)
                tvControl4.setTextColor(ContextCompat.getColor(it, R.color.color_87000000))
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun carInfoEvent(event: CarInfoEvent) {
        // Events from other senders update the screen and stamp the refresh time; events with from
        // = 2 come from this fragment's own observer and are skipped.
        if (event.from != 2) {
            setCarData(event.data)
            lastUpdateTime = System.currentTimeMillis()
            lastUpdateTime?.let {
                idInfoRefreshTime.text = "更新于：${it.toCurrentTimeMili()}"
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshControlCarStatusEvent(event: RefreshControlCarStatusEvent) {
        // Same silent status fetch as in onResume, but with the loading indicator shown; nothing
        // happens while unbound.
        if (MainApplication.bindStatus() == 2) {
            val vin = sp.getString("login.vin")
            if (!vin.isNullOrEmpty()) {
                showLoading()
                mViewModel.getCarStatus(vin)
                isFromClick = false
            }

        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun unbind(event: UnbindEvent) {
        // Clears the plate, label and icon on screen only. lastUpdateTime and lockStatus keep
        // their values, and onResume redraws the label only when bindStatus is 2.
        tvControlCarNum.text = "-"
        idInfoRefreshTime.text = "更新于：-"
        ivCurrentState.visibility = View.GONE
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun carNumEvent(event: RefreshCarNumEvent) {
        // An empty plate number is shown as "-", matching setCarData.
        if (event.num.isEmpty()) {
            tvControlCarNum.text = "-"
        } else {
            tvControlCarNum.text = event.num
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with the register call in initView, with the view the subscriber writes to. The
        // guard keeps the unregister call from running when the fragment was never registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

}
