/*
 * Shows the user's profile screen: avatar, phone, nickname, a privacy switch and a vehicle-binding
 * label with its entry point. Values are read from preferences when the view is built and on each
 * resume, then replaced by the view model's user-info result once initDataLazy's requests return.
 * The privacy switch stores its state and posts PrivacyEvent on every change; turning it off goes
 * through UnlockActivity, whose outcome returns as PrivacyUnlockResultEvent. A fingerprint path
 * runs alongside it: dialog sets isChecking, init starts a scan whose callback reports to
 * fingerHandler, and a success message clears the switch. onPause cancels the scan and onResume
 * restarts it while isChecking holds.
 */
package com.evvilio.icar.ui.mine

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View

import androidx.core.hardware.fingerprint.FingerprintManagerCompat
import androidx.core.os.CancellationSignal
import androidx.lifecycle.Observer

import com.evrivik.baselibrary.baselib.base.fragment.BaseLazyLoadFragment
import com.evrivik.baselibrary.baselib.utils.ext.sp
import com.evrivik.baselibrary.baselib.utils.ext.clicksThrottleFirst
import com.evvilio.icar.MainApplication
import com.evvilio.icar.R
import com.evvilio.icar.domain.entity.saveUserInfo
import com.evvilio.icar.event.BindChangeEvent
import com.evvilio.icar.event.ChangeHeadEvent
import com.evvilio.icar.event.PrivacyEvent
import com.evvilio.icar.event.PrivacyUnlockResultEvent
import com.evvilio.icar.event.UnbindEvent
import com.evvilio.icar.ui.login.CheckStatusActivity
import com.evvilio.icar.ui.login.SetInfoActivity
import com.evvilio.icar.ui.mine.about.AboutActivity
import com.evvilio.icar.ui.mine.about.SettingActivity
import com.evvilio.icar.ui.mine.info.CarInfoActivity
import com.evvilio.icar.ui.mine.info.UserInfoActivity
import com.evvilio.icar.ui.mine.safe.SafeActivity
import com.evvilio.icar.ui.mine.safe.UnlockActivity
import com.evvilio.icar.ui.mine.safe.fingerprint.CryptoObjectHelper
import com.evvilio.icar.ui.mine.safe.fingerprint.MyAuthCallback
import com.evvilio.icar.ui.mine.unbind.UnbindActivity
import com.evvilio.icar.utils.biometriclib.FingerPrintDialog
import com.evvilio.icar.utils.ext.loadImage
import com.evvilio.icar.utils.ext.toMosaicPhone
import com.evvilio.icar.utils.checkBeforeClick
import com.uber.autodispose.AutoDispose

import kotlinx.android.synthetic.main.fragment_mine.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.support.v4.startActivity
import org.kodein.di.Kodein
import org.kodein.di.generic.instance

class MineFragment : BaseLazyLoadFragment() {

    /**
     * These codes are the Message.what values fingerHandler can receive; handleMessage acts only
     * on MSG_AUTH_SUCCESS, and onDestroy removes all four. getInstance returns a new fragment on
     * every call.
     */
    companion object {
        const val MSG_AUTH_SUCCESS = 100
        const val MSG_AUTH_FAILED = 101
        const val MSG_AUTH_ERROR = 102
        const val MSG_AUTH_HELP = 103
        fun getInstance(): MineFragment = MineFragment()
    }

    /**
     * Built lazily on first use from the parent container plus mineKodeinModule; mViewModel is
     * resolved from it.
     */
    override val kodein: Kodein = Kodein.lazy {
        extend(parentKodein)
        import(mineKodeinModule)
    }

    /**
     * True from dialog() until the user cancels or a success message arrives; onResume restarts
     * the scan and stopListening cancels it only while this is set.
     */
    private var isChecking: Boolean = false
    /**
     * Read only through safe calls, so while it is null init starts no scan.
     */
    private var fingerprintManager: FingerprintManagerCompat? = null

    private var fingerHandler: Handler? = null
    /**
     * Created by initFingerPrint with fingerHandler, so initHandler must run first; init starts no
     * scan while this is null.
     */
    private var myAuthCallback: MyAuthCallback? = null
    /**
     * init replaces this on each call; it is cancelled when the dialog is cancelled, in onPause
     * while checking, and in onDestroy.
     */
    private var cancellationSignal: CancellationSignal? = null
    private var fingerPrintDialog: FingerPrintDialog? = null

    private val mViewModel by instance<MineViewModel>()

    override val layoutId: Int = R.layout.fragment_mine

    /**
     * Fills the header from stored values so something shows before the network result arrives.
     * Registration is guarded because onDestroyView unregisters, and this runs again for each new
     * view.
     */
    override fun initView() {
        mBaseViewModel = mViewModel
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        // The image is loaded only for a non-empty stored head, so an empty value leaves the view
        // as it is.
        if (!sp.getString("login.head").isNullOrEmpty()) {
            clHead.loadImage(sp.getString("login.head"))
        }
        tvPhone.text = sp.getString("login.user.phone").toMosaicPhone()

        if (!sp.getString("login.nick").isNullOrEmpty()) {
            tvNickName.text = sp.getString("login.nick")
        } else {
            tvNickName.text = "设置昵称"
        }
        // The stored state (default off) is applied before the change listener is attached, so
        // restoring it neither writes back nor posts PrivacyEvent.
        sbPrivacy.setCheckedImmediately(sp.getBoolean("login.privacy", false))
        sbPrivacy.setOnClickListener {}
        // Each change the switch reports, including those from the isChecked assignments further
        // down, is saved under login.privacy and broadcast as PrivacyEvent.
        sbPrivacy.setOnCheckedChangeListener { _, isChecked ->
            sp.put("login.privacy", isChecked)
            EventBus.getDefault().post(PrivacyEvent(isChecked))
        }

        //绑定信息返回前禁用解绑入口
        clUnbind.isEnabled = false
    }

    /**
     * Re-reads nickname and head on every return, so values stored while another screen was on top
     * appear here.
     */
    override fun onResume() {
        super.onResume()
        if (!sp.getString("login.nick").isNullOrEmpty()) {
            tvNickName.text = sp.getString("login.nick")
        } else {
            tvNickName.text = "设置昵称"
        }

        if (!sp.getString("login.head").isNullOrEmpty()) {
            clHead.loadImage(sp.getString("login.head"))
        }

        // bindStatus codes: 1 means under review, 2 means bound (the label offers unbinding), 3
        // means review failed, and any other value means not bound.
        tvMineBindStatus.text =
            when (MainApplication.bindStatus()) {
                1 -> "绑定信息（审核中）"
                2 -> "解除绑定"
                3 -> "绑定信息（审核失败）"
                else -> "绑定车辆"
            }
        // onPause cancelled the previous signal through stopListening; init creates a new one and
        // scans again while the dialog flow is active.
        if (isChecking) {
            init()
        }
    }

    /**
     * Both results arrive through the LiveData observed in initObserver.
     */
    override fun initDataLazy(mSavedInstanceState: Bundle?) {
        mViewModel.getUserInfo()
        mViewModel.version()
    }

    override fun initObserver() {
        mViewModel.apply {
            // Maps the string bind_status the same way onResume maps the numeric one, for example
            // "2" → "解除绑定" and null or "0" → "绑定车辆".
            bindInfoResult.observe(this@MineFragment, Observer {
                it?.let {
                    if (it.bind_status == null) {
                        tvMineBindStatus.text = "绑定车辆"
                    } else {
                        tvMineBindStatus.text = when (it.bind_status) {
                            "1" -> "绑定信息（审核中）"
                            "2" -> "解除绑定"
                            "3" -> "绑定信息（审核失败）"
                            else -> "绑定车辆"
                        }
                    }
                    // The unbind entry becomes clickable only after a binding result has arrived.
                    clUnbind.isEnabled = true

                }
            })
            // Stores the result with saveUserInfo, then applies the server values. Avatar and
            // nickname replace what is shown only when non-empty; an empty nickname falls back to
            // the placeholder.
            getUserInfoResult.observe(this@MineFragment, Observer {
                it?.let {
                    saveUserInfo(it)
                    if (it.bind_status == null) {
                        tvMineBindStatus.text = "绑定车辆"
                    } else {
                        tvMineBindStatus.text =
                            when (it.bind_status) {
                                "1" -> "绑定信息（审核中）"
                                "2" -> "解除绑定"
                                "3" -> "绑定信息（审核失败）"
                                else -> "绑定车辆"
                            }

                    }
                    clUnbind.isEnabled = true
                    if (!it.avatar.isNullOrEmpty()) {
                        clHead.loadImage(it.avatar)
                    }
                    if (!it.nickname.isNullOrEmpty()) {
                        tvNickName.text = it.nickname
                    } else {
                        tvNickName.text = "设置昵称"
                    }
                    tvPhone.text = it.mobile.toMosaicPhone()
                }
            })
            versionResult.observe(this@MineFragment, Observer {
                it?.let {
                    // The red dot is shown only when hasNew is 1 and is never hidden here.
                    if (it.hasNew == 1) {
                        mineRedPoint.visibility = View.VISIBLE
                    }

                }
            })
        }
    }

    /**
     * Every entry uses a throttled click stream that is disposed with scopeProvider, so fast
     * repeat taps and clicks after teardown are dropped.
     */
    override fun initClicks() {
        clCarInfo.clicksThrottleFirst()
            .`as`(AutoDispose.autoDisposable(scopeProvider))
            .subscribe {
                // Car info opens only through checkBeforeClick.
                checkBeforeClick {
                    startActivity<CarInfoActivity>()
                }
            }

        clUnbind.clicksThrottleFirst()
            .`as`(AutoDispose.autoDisposable(scopeProvider))
            .subscribe {
                // Routes by the numeric status: 0 opens profile setup with type 2, 1 and 3 open
                // the status screen with that code, 2 opens unbinding, and any other value starts
                // nothing.
                when (MainApplication.bindStatus()) {
                    0 -> startActivity<SetInfoActivity>("type" to 2)//"设置资料",
                    1 -> startActivity<CheckStatusActivity>("status" to "1")//"审核中"
                    2 -> startActivity<UnbindActivity>() //"解绑"
                    3 -> startActivity<CheckStatusActivity>("status" to "3")//"审核失败"
                }
            }

        clSafe.clicksThrottleFirst()
            .`as`(AutoDispose.autoDisposable(scopeProvider))
            .subscribe {
                startActivity<SafeActivity>()
            }

        clAbout.clicksThrottleFirst()
            .`as`(AutoDispose.autoDisposable(scopeProvider))
            .subscribe {
                startActivity<AboutActivity>()
            }

        ivSetting.clicksThrottleFirst()
            .`as`(AutoDispose.autoDisposable(scopeProvider))
            .subscribe {
                startActivity<SettingActivity>()
            }

        clHeadBg.clicksThrottleFirst()
            .`as`(AutoDispose.autoDisposable(scopeProvider))
            .subscribe {
                startActivity<UserInfoActivity>()
            }


        // When the switch is on, turning it off needs UnlockActivity (type 1), whose result comes
        // back to closePrivacyEvent. When it is off, it is turned on at once and the change
        // listener saves it.
        viewPrivacy.clicksThrottleFirst()
            .`as`(AutoDispose.autoDisposable(scopeProvider))
            .subscribe {
                if (sbPrivacy.isChecked) {
                    startActivity<UnlockActivity>("type" to 1)
                } else {
                    sbPrivacy.isChecked = true
                }
            }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun closePrivacyEvent(event: PrivacyUnlockResultEvent) {
        // Only a successful unlock turns the switch off; a failed one leaves it on.
        if (event.isSuccess) {
            sbPrivacy.isChecked = false
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun changeHead(event: ChangeHeadEvent) {
    }

    /**
     * Recomputes the label from MainApplication.bindStatus() with the same mapping as onResume.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun bindChange(event: BindChangeEvent) {
        tvMineBindStatus.text =
            when (MainApplication.bindStatus()) {
                1 -> "绑定信息（审核中）"
                2 -> "解除绑定"
                3 -> "绑定信息（审核失败）"
                else -> "绑定车辆"
            }
    }

    /**
     * Same mapping as bindChange, run after an unbind.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun unbindEvent(event: UnbindEvent) {
        tvMineBindStatus.text =
            when (MainApplication.bindStatus()) {
                1 -> "绑定信息（审核中）"
                2 -> "解除绑定"
                3 -> "绑定信息（审核失败）"
                else -> "绑定车辆"
            }
    }


    /**
     * Marks the fingerprint flow active and shows the dialog, which is created once if a context
     * exists. If the context is null the dialog stays null and nothing shows, yet isChecking is
     * still set. The scan itself is started by init, not here.
     */
    private fun dialog() {
        isChecking = true
        if (fingerPrintDialog == null) {
            context?.let {
                fingerPrintDialog = FingerPrintDialog(it)
            }
        }
        fingerPrintDialog?.setCanceledOnTouchOutside(false)
        fingerPrintDialog?.show()
        fingerPrintDialog?.setClicklistener(object : FingerPrintDialog.ClickListenerInterface {
            // Cancelling closes the dialog, stops any running scan and ends the flow, so onResume
            // no longer restarts it.
            override fun doCancel() {
                fingerPrintDialog?.dismiss()
                cancellationSignal?.cancel()
                isChecking = false
            }
        })
    }

    /**
     * Builds a fresh CancellationSignal each time, then authenticates with the helper's crypto
     * object, flags 0 and no handler. The signal is replaced even when no scan starts because
     * myAuthCallback is null. An exception, for example from building the crypto object, is
     * printed and swallowed, leaving no scan running.
     */
    private fun init() {
        try {
            val helper = CryptoObjectHelper()
            cancellationSignal = CancellationSignal()
            myAuthCallback?.let {
                fingerprintManager?.authenticate(
                    helper.buildCryptoObject(),
                    0,
                    cancellationSignal,
                    it,
                    null
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Creates the handler first because MyAuthCallback receives fingerHandler when it is
     * constructed.
     */
    @SuppressLint("MissingPermission")
    private fun initFingerPrint() {
        initHandler()

        //已录入指纹（或无法判断）时创建认证回调
        if (fingerprintManager?.hasEnrolledFingerprints() != false) {
            // Worked cases: enrolled prints (true) or a null manager (null != false) create the
            // callback; false skips it, so init starts no scan.
            try {
                myAuthCallback = MyAuthCallback(fingerHandler)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

    }

    private fun initHandler() {
        // The no-argument Handler uses the Looper of the thread that calls initHandler. Messages
        // other than MSG_AUTH_SUCCESS fall through the when and are ignored.
        fingerHandler = object : Handler() {
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                when {

                    msg.what == MSG_AUTH_SUCCESS -> {
                        // A success that arrives after the flow was cancelled is ignored.
                        // Otherwise the finished scan's signal is dropped, and the switch is
                        // turned off, which the change listener saves and posts. The dialog is
                        // then closed and the flow ends.
                        if (isChecking) {
                            cancellationSignal = null
                            sbPrivacy.isChecked = false
                            if (fingerPrintDialog != null && fingerPrintDialog?.isShowing == true) {
                                fingerPrintDialog?.dismiss()
                            }
                            isChecking = false
                        }
                    }
                }

            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The subscribers write to this view: initView registers again for the next one.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    /**
     * Closes a showing dialog, drops pending auth messages so none reach the switch after
     * teardown, and cancels any scan.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (fingerPrintDialog != null && fingerPrintDialog?.isShowing == true) {
            fingerPrintDialog?.dismiss()
        }

        if (fingerHandler != null) {
            fingerHandler?.removeMessages(MSG_AUTH_SUCCESS)
            fingerHandler?.removeMessages(MSG_AUTH_FAILED)
            fingerHandler?.removeMessages(MSG_AUTH_ERROR)
            fingerHandler?.removeMessages(MSG_AUTH_HELP)
            fingerHandler = null
        }

        if (cancellationSignal != null) {
            cancellationSignal?.cancel()
        }

        // This mirrors the guarded registration in initView; normally done in onDestroyView.
        if (EventBus
                .getDefault().isRegistered(this)
        ) {
            EventBus.getDefault().unregister(this)
        }

    }

    /**
     * Stops scanning while the fragment is not in front; isChecking stays set so onResume can
     * restart it.
     */
    override fun onPause() {
        super.onPause()
        stopListening()
    }

    /**
     * The signal is nulled after cancelling, so the next init starts from a new one.
     */
    private fun stopListening() {
        if (isChecking) {
            if (cancellationSignal != null) {
                cancellationSignal?.cancel()
                cancellationSignal = null
            }
        }
    }


}
