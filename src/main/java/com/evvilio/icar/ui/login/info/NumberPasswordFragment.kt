/*
 * Collects a six-digit numeric password from an on-screen keypad and, depending on the type
 * argument, sets it, changes it or checks it against the value stored under "login.password". Each
 * digit click passes through checkTimes, which blocks input in the unlock modes while a lockout is
 * active, then addNumber appends the digit and redraws the six masked slots. The sixth digit
 * starts inputDone after a short delay. Set and change modes ask for the password twice and
 * compare the two entries, while unlock modes compare once and post an event. The keys
 * "wrong.password" and "wrong.time" hold one lockout state that title, checkTimes, wrongTimes and
 * the successful branches all read or reset.
 */
package com.evvilio.icar.ui.login.info

import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import com.jakewharton.rxbinding3.view.clicks
import com.evrivik.baselibrary.baselib.base.fragment.BaseFragment
import com.evrivik.baselibrary.baselib.utils.ext.sp
import com.evvilio.icar.R
import com.evvilio.icar.event.PrivacyUnlockEvent
import com.evvilio.icar.event.SetInfoEvent
import com.evvilio.icar.event.UnlockEvent
import com.evvilio.icar.ui.mine.safe.ChangePasswordActivity
import com.evvilio.icar.view.dialog.OnDismissListener
import com.evvilio.icar.view.dialog.PasswordSuccessDialog
import com.evvilio.icar.view.lock.NumberTextView
import com.uber.autodispose.AutoDispose
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity
import org.kodein.di.Kodein
import java.util.concurrent.TimeUnit

/**
 * Also serves as the dismiss listener of the success dialog, so closing that dialog finishes the
 * host activity.
 */
class NumberPasswordFragment : BaseFragment(), OnDismissListener {
    /**
     * 密码格式为数字
     * type 0:设置密码  1:修改密码  2:用户解锁  3:旧密码修改  4: 隐私详情密码
     * Kept in the arguments, so a recreated fragment keeps it.
     */
    private val passwordType: Int
        get() = arguments?.getInt("type") ?: 0

    /**
     * Used only in type 3, where it becomes true once the old password matches. After that the
     * fragment runs the two-entry new-password flow, and a mismatch between the new entries does
     * not send the user back to the old-password step.
     */
    private var oldVerifyResult = false
    /**
     * Guards against stacking lockout dialogs: checkTimes shows no dialog while this is true, and
     * it is cleared only by the buttons of those dialogs.
     */
    private var isTipShowing = false

    /**
     * Lazily extends parentKodein, so bindings come from the parent container.
     */
    override val kodein = Kodein.lazy(false) {
        extend(parentKodein)
    }

    /**
     * Digits in the order they were typed, never more than passwordSize of them; toPassword and
     * refreshPassword both read from this list.
     */
    private val mNumbers = mutableListOf<Int>()
    private lateinit var mPasswordTvs: List<TextView>
    private val passwordSize = 6
    /**
     * Lockout window in milliseconds: 5 * 60 * 1000 = 300000.
     */
    private val limiteTime = 5 * 60 * 1000L

    override val layoutId = R.layout.fragment_number_password

    companion object {
        /**
         * The type is stored in the arguments bundle, so passwordType can be read again after the
         * fragment is recreated.
         */
        fun getInstance(type: Int = 0): NumberPasswordFragment {
            val fragment = NumberPasswordFragment()
            fragment.arguments = bundleOf("type" to type)
            return fragment
        }
    }

    override fun initView() {
        val tvWord1 = requireView().findViewById<TextView>(R.id.tvWord1)
        val tvWord2 = requireView().findViewById<TextView>(R.id.tvWord2)
        val tvWord3 = requireView().findViewById<TextView>(R.id.tvWord3)
        val tvWord4 = requireView().findViewById<TextView>(R.id.tvWord4)
        val tvWord5 = requireView().findViewById<TextView>(R.id.tvWord5)
        val tvWord6 = requireView().findViewById<TextView>(R.id.tvWord6)
        // Order matters: refreshPassword maps slot i of this list to digit i of mNumbers.
        mPasswordTvs = mutableListOf(
            tvWord1, tvWord2, tvWord3, tvWord4, tvWord5, tvWord6
        )

        // Unlock modes 2 and 4 repaint the title, the separator lines, the slots and every key in
        // one color.
        if (passwordType == 2 || passwordType == 4) {
            //处理锁屏显示样式
            context?.let {
                val color = ContextCompat.getColor(it, R.color.color_ffffff)
                val tvtitle = requireView().findViewById<TextView>(R.id.tvTitle)
                tvtitle.setTextColor(color)
                requireView().findViewById<View>(R.id.line1).setBackgroundColor(color)
                requireView().findViewById<View>(R.id.line2).setBackgroundColor(color)
                requireView().findViewById<View>(R.id.line3).setBackgroundColor(color)
                requireView().findViewById<View>(R.id.line4).setBackgroundColor(color)
                requireView().findViewById<View>(R.id.line5).setBackgroundColor(color)
                requireView().findViewById<View>(R.id.line6).setBackgroundColor(color)

                tvWord1.setTextColor(color)
                tvWord2.setTextColor(color)
                tvWord3.setTextColor(color)
                tvWord4.setTextColor(color)
                tvWord5.setTextColor(color)
                tvWord6.setTextColor(color)

                val tv1 = requireView().findViewById<NumberTextView>(R.id.tv1)
                val tv2 = requireView().findViewById<NumberTextView>(R.id.tv2)
                val tv3 = requireView().findViewById<NumberTextView>(R.id.tv3)
                val tv4 = requireView().findViewById<NumberTextView>(R.id.tv4)
                val tv5 = requireView().findViewById<NumberTextView>(R.id.tv5)
                val tv6 = requireView().findViewById<NumberTextView>(R.id.tv6)
                val tv7 = requireView().findViewById<NumberTextView>(R.id.tv7)
                val tv8 = requireView().findViewById<NumberTextView>(R.id.tv8)
                val tv9 = requireView().findViewById<NumberTextView>(R.id.tv9)
                val tv0 = requireView().findViewById<NumberTextView>(R.id.tv0)

                tv1.setTextColor(color)
                tv2.setTextColor(color)
                tv3.setTextColor(color)
                tv4.setTextColor(color)
                tv5.setTextColor(color)
                tv6.setTextColor(color)
                tv7.setTextColor(color)
                tv8.setTextColor(color)
                tv9.setTextColor(color)
                tv0.setTextColor(color)

                // Turned off on all ten keys so they keep the color set just above.
                tv1.isChangeTextColor = false
                tv2.isChangeTextColor = false
                tv3.isChangeTextColor = false
                tv4.isChangeTextColor = false
                tv5.isChangeTextColor = false
                tv6.isChangeTextColor = false
                tv7.isChangeTextColor = false
                tv8.isChangeTextColor = false
                tv9.isChangeTextColor = false
                tv0.isChangeTextColor = false

                val tvClear = requireView().findViewById<TextView>(R.id.tvClear)
                tvClear.setTextColor(color)

                val tvDelete = requireView().findViewById<TextView>(R.id.tvDelete)
                tvDelete.setTextColor(color)
            }
        }
    }

    override fun onResume() {
        super.onResume()

        val tvtitle = requireView().findViewById<TextView>(R.id.tvTitle)
        // Set in onResume, not initView, so the lockout title for types 2 and 4 is worked out
        // again each time the fragment returns to the foreground.
        tvtitle.text = when (passwordType) {
            0 -> "请输入密码"
            1 -> "请输入新密码"
            2 -> title
            3 -> "输入旧密码"
            4 -> title
            else -> "请输入密码"

        }
    }

    /**
     * Shows the lockout title once the counter reaches 5 and fewer than 300000 ms have passed
     * since "wrong.time". If the window has expired, reading this property also resets the counter
     * to 0 as a side effect.
     */
    private val title: String
        get() {
            var string = "请输入密码"
            val wrongTimes = sp.getInt("wrong.password", 0)
            if (wrongTimes >= 5) {
                val wrongTime = sp.getLong("wrong.time", 0L)
                if (System.currentTimeMillis() - wrongTime > limiteTime) {
                    sp.put("wrong.password", 0)
                } else {
                    string = "密码错误次数已达上限"
                }
            }
            return string
        }

    override fun initClicks() {
        val tv1 = requireView().findViewById<NumberTextView>(R.id.tv1)
        // Only this key applies a 50 ms throttleFirst; the other keys forward every click. Every
        // subscription is bound to scopeProvider through AutoDispose.
        tv1.clicks().throttleFirst(50, TimeUnit.MILLISECONDS)
            .`as`(AutoDispose.autoDisposable(scopeProvider)).subscribe {
                if (checkTimes()) addNumber(1)
            }

        val tv2 = requireView().findViewById<NumberTextView>(R.id.tv2)
        tv2.clicks().`as`(
            AutoDispose.autoDisposable(scopeProvider)
        ).subscribe {
            if (checkTimes()) addNumber(2)
        }

        val tv3 = requireView().findViewById<NumberTextView>(R.id.tv3)
        tv3.clicks().`as`(
            AutoDispose.autoDisposable(scopeProvider)
        ).subscribe {
            if (checkTimes()) addNumber(3)
        }

        val tv4 = requireView().findViewById<NumberTextView>(R.id.tv4)
        tv4.clicks().`as`(
            AutoDispose.autoDisposable(scopeProvider)
        ).subscribe {
            if (checkTimes()) addNumber(4)
        }

        val tv5 = requireView().findViewById<NumberTextView>(R.id.tv5)
        tv5.clicks().`as`(
            AutoDispose.autoDisposable(scopeProvider)
        ).subscribe {
            if (checkTimes()) addNumber(5)
        }

        val tv6 = requireView().findViewById<NumberTextView>(R.id.tv6)
        tv6.clicks().`as`(
            AutoDispose.autoDisposable(scopeProvider)
        ).subscribe {
            if (checkTimes()) addNumber(6)
        }

        val tv7 = requireView().findViewById<NumberTextView>(R.id.tv7)
        tv7.clicks().`as`(
            AutoDispose.autoDisposable(scopeProvider)
        ).subscribe {
            if (checkTimes()) addNumber(7)
        }

        val tv8 = requireView().findViewById<NumberTextView>(R.id.tv8)
        tv8.clicks().`as`(
            AutoDispose.autoDisposable(scopeProvider)
        ).subscribe {
            if (checkTimes()) addNumber(8)
        }

        val tv9 = requireView().findViewById<NumberTextView>(R.id.tv9)
        tv9.clicks().`as`(
            AutoDispose.autoDisposable(scopeProvider)
        ).subscribe {
            if (checkTimes()) addNumber(9)
        }

        val tv0 = requireView().findViewById<NumberTextView>(R.id.tv0)
        tv0.clicks().`as`(
            AutoDispose.autoDisposable(scopeProvider)
        ).subscribe {
            if (checkTimes()) addNumber(0)
        }

        val tvClear = requireView().findViewById<TextView>(R.id.tvClear)
        tvClear.clicks().`as`(
            AutoDispose.autoDisposable(scopeProvider)
        ).subscribe {
            // Clear empties the whole entry; Delete below removes only the last digit. Both redraw
            // the slots, even when the list is already empty.
            if (mNumbers.isNotEmpty()) {
                mNumbers.clear()
            }
            refreshPassword()
        }

        val tvDelete = requireView().findViewById<TextView>(R.id.tvDelete)
        tvDelete.clicks().`as`(
            AutoDispose.autoDisposable(scopeProvider)
        ).subscribe {
            if (mNumbers.isNotEmpty()) {
                mNumbers.removeAt(mNumbers.size - 1)
            }
            refreshPassword()
        }
    }

    private fun addNumber(a: Int) {
        // Extra clicks after the sixth digit are ignored, so the entry cannot grow while inputDone
        // is still pending.
        if (mNumbers.size == passwordSize) {
            return
        }
        mNumbers.add(a)
        refreshPassword()
        // The 60 ms delay gives the sixth asterisk time to be drawn before inputDone clears or
        // judges the entry.
        if (mNumbers.size == passwordSize) {
            launch {
                delay(60)
                inputDone()
            }
        }
    }

    private fun refreshPassword() {
        // Hard-coded 0..5 matches passwordSize and the six slot views; slots up to mNumbers.size -
        // 1 show "*", the rest are blank. For example, 3 digits give "*", "*", "*", "", "", "".
        for (i in 0..5) {
            if (i < mNumbers.size) {
                mPasswordTvs[i].text = "*"
            } else {
                mPasswordTvs[i].text = ""
            }
        }
    }

    /**
     * isFirst and firstWord carry the two-entry flow of types 0, 1 and 3 across calls to
     * inputDone. firstWord holds the first entry until the second one is compared with it.
     */
    private var isFirst = true
    private var firstWord = ""

    private fun inputDone() {
        when (passwordType) {
            // Set mode: the first six digits are kept and the slots cleared for a second entry. A
            // match saves the password and posts SetInfoEvent(1); a mismatch restarts from the
            // first entry.
            0 -> {
                if (isFirst) {
                    firstWord = toPassword()
                    mNumbers.clear()
                    refreshPassword()
                    isFirst = false
                    val tvtitle = requireView().findViewById<TextView>(R.id.tvTitle)
                    tvtitle.text = "验证新密码"
                } else {
                    if (firstWord == toPassword()) {
                        savePassword()
                        EventBus.getDefault().post(SetInfoEvent(1))
                    } else {
                        mNumbers.clear()
                        refreshPassword()
                        isFirst = true
                        val tvtitle = requireView().findViewById<TextView>(R.id.tvTitle)
                        tvtitle.text = "两次输入不一致，请重新输入"
                    }
                }
            }
            // Change mode works like set mode, but a match also resets the wrong-entry counter and
            // shows the success dialog. Dismissing that dialog finishes the activity through
            // onDismiss.
            1 -> {
                if (isFirst) {
                    firstWord = toPassword()
                    mNumbers.clear()
                    refreshPassword()
                    isFirst = false
                    val tvtitle = requireView().findViewById<TextView>(R.id.tvTitle)
                    tvtitle.text = "验证新密码"
                } else {
                    if (firstWord == toPassword()) {
                        savePassword()
                        //修改完密码后重置错误次数
                        sp.put("wrong.password", 0)
                        activity?.let {
                            // 密码修改成功
                            val passwordSuccessDialog = PasswordSuccessDialog()
                            passwordSuccessDialog.setOnDismissListener(this)
                            passwordSuccessDialog.show(it.supportFragmentManager, "light")
                        }
                    } else {
                        mNumbers.clear()
                        refreshPassword()
                        isFirst = true
                        val tvtitle = requireView().findViewById<TextView>(R.id.tvTitle)
                        tvtitle.text = "两次输入不一致，请重新输入"
                    }
                }
            }
            // Unlock mode compares the entry with "login.password". A match resets the counter and
            // posts UnlockEvent; a miss clears the entry and counts one more wrong attempt.
            2 -> if (toPassword() == sp.getString("login.password")) {
                sp.put("wrong.password", 0)
                EventBus.getDefault().post(UnlockEvent())
            } else {
                mNumbers.clear()
                refreshPassword()
                wrongTimes()
            }
            // Old-password mode: the entry is cleared after every check, whether it matched or
            // not, ready for the next step.
            3 -> {
                if (!oldVerifyResult) {
                    if (toPassword() == sp.getString("login.password")) {
                        oldVerifyResult = true
                        val tvtitle = requireView().findViewById<TextView>(R.id.tvTitle)
                        tvtitle.text = "输入新密码"
                    } else {
                        val tvtitle = requireView().findViewById<TextView>(R.id.tvTitle)
                        tvtitle.text = "密码错误，请再试一次"
                    }
                    mNumbers.clear()
                    refreshPassword()
                } else {
                    if (isFirst) {
                        firstWord = toPassword()
                        mNumbers.clear()
                        refreshPassword()
                        isFirst = false
                        val tvtitle = requireView().findViewById<TextView>(R.id.tvTitle)
                        tvtitle.text = "验证新密码"
                    } else {
                        if (firstWord == toPassword()) {
                            savePassword()
                            //修改完密码后重置错误次数
                            sp.put("wrong.password", 0)
                            activity?.let {
                                // 密码修改成功
                                val passwordSuccessDialog = PasswordSuccessDialog()
                                passwordSuccessDialog.setOnDismissListener(this)
                                passwordSuccessDialog.show(it.supportFragmentManager, "light")
                            }
                        } else {
                            mNumbers.clear()
                            refreshPassword()
                            isFirst = true
                            val tvtitle = requireView().findViewById<TextView>(R.id.tvTitle)
                            tvtitle.text = "两次输入不一致，请重新输入"
                        }
                    }
                }
            }
            // Same as type 2, but a match posts PrivacyUnlockEvent instead.
            4 -> if (toPassword() == sp.getString("login.password")) {
                sp.put("wrong.password", 0)
                EventBus.getDefault().post(PrivacyUnlockEvent())
            } else {
                mNumbers.clear()
                refreshPassword()
                wrongTimes()
            }
        }
    }

    /**
     * 非设置和修改密码，需要时刻检查密码是否被锁死
     */
    private fun checkTimes(): Boolean {
        // Set and change modes never lock. Unlock modes are blocked while the counter is at least
        // 5 and no more than 300000 ms have passed since "wrong.time". For example, a last miss
        // 240000 ms ago keeps the keypad locked, while 300001 ms resets the counter and lets the
        // digit through.
        if (passwordType != 2 && passwordType != 4) return true
        val wrongTimes = sp.getInt("wrong.password", 0)
        if (wrongTimes < 5) {
            return true
        }
        val wrongTime = sp.getLong("wrong.time", 0L)
        if (System.currentTimeMillis() - wrongTime > limiteTime) {
            sp.put("wrong.password", 0)
            return true
        }

        // If no activity is attached, no dialog is shown, but false is still returned, so the
        // digit is dropped.
        activity?.let {
            // This return leaves checkTimes itself, so a second blocked click while the tip is
            // showing just returns false.
            if (isTipShowing) return false
            isTipShowing = true
            val createDialog = AlertDialog.Builder(it)
                .setMessage("密码错误次数已达上限，请稍后重试")
                .setPositiveButton("确定") { di, _ ->
                    isTipShowing = false
                    di.dismiss()
                }
                .setCancelable(false)
                .create()
            createDialog.show()
            setDialogCenter(createDialog)
        }
        return false
    }

    /**
     * Increments the counter and stamps "wrong.time" on every miss, so the 300000 ms window
     * restarts from the most recent miss. For example, a counter of 2 becomes 3 and the title
     * reports 5 - 3 = 2 tries left.
     */
    private fun wrongTimes() {
        var wrongTimes = sp.getInt("wrong.password", 0)
        sp.put("wrong.password", ++wrongTimes)
        sp.put("wrong.time", System.currentTimeMillis())
        if (wrongTimes < 5) {
            val tvtitle = requireView().findViewById<TextView>(R.id.tvTitle)
            tvtitle.text = "密码错误，还可以再输入${5 - wrongTimes}次"
        } else {
            val tvtitle = requireView().findViewById<TextView>(R.id.tvTitle)
            tvtitle.text = "密码错误次数已达上限"
            // Set before the dialog is built, so checkTimes shows no second tip while this dialog
            // is open.
            isTipShowing = true
            activity?.let {
                val createDialog = AlertDialog.Builder(it)
                    .setMessage("请5分钟后重试")
                    .setPositiveButton("忘记密码") { di, _ ->
                        isTipShowing = false
                        di.dismiss()
                        // The "forgot password" button opens ChangePasswordActivity from the host
                        // activity.
                        requireActivity().startActivity<ChangePasswordActivity>()
                    }
                    .setNegativeButton("确定") { di, _ ->
                        isTipShowing = false
                        di.dismiss()
                    }
                    .setCancelable(false)
                    .create()
                createDialog.show()
                setDialogCenter(createDialog)
            }

        }
    }

    /**
     * Re-assigns the window attributes with CENTER gravity. It runs after show(), when the dialog
     * window already exists.
     */
    private fun setDialogCenter(alertDialog: AlertDialog) {
        val window = alertDialog.window
        val lp = window?.attributes
        lp?.gravity = Gravity.CENTER
        window?.attributes = lp
    }

    override fun onDismiss() {
        activity?.finish()
    }

    /**
     * Saves the digits exactly as typed under "login.password", the key the unlock and
     * old-password checks compare against.
     */
    private fun savePassword() {
        sp.put("login.password", toPassword())
    }

    /**
     * Joins the digits in order with no separator, so [0, 1, 2, 3, 4, 5] gives "012345" and
     * leading zeros are kept.
     */
    private fun toPassword(): String {
        val builder = StringBuilder()
        for (i in mNumbers) {
            builder.append(i)
        }
        return builder.toString()
    }

    override fun initObserver() {

    }

    override fun isHandleErrorMessage() = false
}
