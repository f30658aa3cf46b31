/*
 * Lets the user edit their nickname. The field is prefilled from the stored "login.nick" value,
 * and the submit button sends non-empty text to NicknameViewModel when a network is available. A
 * true result writes the field's text back under that key and closes the screen. The view model
 * comes from a Kodein container that extends the parent with nicknameKodeinModule, and it is
 * handed to mBaseViewModel in initViews.
 */
package com.evvilio.icar.ui.mine.info

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.lifecycle.Observer
import com.evrivik.baselibrary.baselib.utils.ext.clicksThrottleFirst
import com.evrivik.baselibrary.baselib.utils.ext.forbidEmoji
import com.evrivik.baselibrary.baselib.utils.ext.showSoftInput
import com.evrivik.baselibrary.baselib.utils.ext.sp
import com.evrivik.baselibrary.baselib.utils.ext.toast
import com.evrivik.baselibrary.baselib.utils.ext.toastCenter
import com.evrivik.baselibrary.baselib.utils.isNetworkConnected
import com.evvilio.icar.R
import com.evvilio.icar.base.BaseActivity
import com.uber.autodispose.AutoDispose
import kotlinx.android.synthetic.main.activity_nickname.*
import org.kodein.di.Kodein
import org.kodein.di.generic.instance

class NicknameActivity : BaseActivity() {
    override val kodein: Kodein = Kodein.lazy {
        extend(parentKodein)
        import(nicknameKodeinModule)
    }
    override val layoutId: Int = R.layout.activity_nickname
    private val mViewModel: NicknameViewModel by instance()
    override fun initViews() {
        mBaseViewModel = mViewModel
        this.initToolBar("昵称")
        etNickname.forbidEmoji()
        // The field is prefilled only when the key has a value. The clear icon is raised here
        // because setText runs before the watcher below is attached, so afterTextChanged does not
        // see this text.
        sp.getString("login.nick")?.apply {
            etNickname.setText(this)
            if(this.isNotEmpty()){
                ivDelete.visibility = View.VISIBLE
            }
        }
        etNickname.addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // The clear icon is shown only while there is text to clear
            override fun afterTextChanged(editable: Editable?) {
                if(editable != null && editable.isNotEmpty()){
                    ivDelete.visibility = View.VISIBLE
                }else{
                    ivDelete.visibility = View.GONE
                }
            }
        })
    }

    /**
     * Passes null in place of the caller's isChangeColor and keeps only barColor, then applies
     * isTransparent.
     */
    override fun isStatusBar(isChangeColor: Boolean?, barColor: Int?) {
        super.isStatusBar(null, barColor)
        isTransparent()
    }

    override fun initObserver() {
        mViewModel.setNicknameResult.observe(this, Observer {
            // The view model only ever posts true; failures go to its error message instead.
            if(it){
                // Persists the field's text as it stands when the result arrives, so the next
                // visit prefills it.
                sp.put("login.nick", etNickname.text.toString())
                toastCenter("修改成功")
                finish()
            }
        })
    }

    override fun initClicks() {
        // AutoDispose ties both click subscriptions to scopeProvider, so they end with that scope.
        btnChangeNickname.clicksThrottleFirst()
            .`as`(AutoDispose.autoDisposable(scopeProvider))
            .subscribe {
                // Empty input gets a toast and sends no request, but whitespace-only text passes
                // this check.
                if(etNickname.text.isEmpty()){
                    toast("请输入昵称")
                    return@subscribe
                }
                // Connectivity is checked before the view model is called, so a tap while offline
                // never enters the loading state.
                if(isNetworkConnected()){
                    mViewModel.setNickName(etNickname.text.toString())
                }else{
                    toast("网络错误")
                }
            }
        ivDelete.clicksThrottleFirst()
            .`as`(AutoDispose.autoDisposable(scopeProvider))
            .subscribe {
                // Clearing fires afterTextChanged, which hides this icon again.
                etNickname.setText("")
            }
    }

    override fun onResume() {
        super.onResume()
        // The keyboard is requested on every resume, not only on first creation.
        etNickname.showSoftInput(this)
    }
}
