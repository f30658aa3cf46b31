/*
 * Shows and edits one vehicle's plate number, insurance date and annual inspection date, with its
 * VIN read from shared preferences. initData asks the view model for car info, and the
 * carInfoResult observer fills the fields and sets the has* flags. Tapping a date field opens a
 * day picker that writes the text, the flag and a timestamp. Save sends the VIN, plate and dates,
 * with null for empty ones. The update result stores the values, posts an event and picks a dialog
 * from the timestamps, and closing that dialog finishes the activity.
 */
package com.evvilio.icar.ui.mine.info

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.evrivik.baselibrary.baselib.utils.ext.clicksThrottleFirst
import com.evrivik.baselibrary.baselib.utils.ext.sp
import com.evvilio.icar.R
import com.evvilio.icar.base.BaseActivity
import com.evvilio.icar.event.RefreshCarNumEvent
import com.evvilio.icar.utils.CommonUtil
import com.evvilio.icar.utils.ext.toDate
import com.evvilio.icar.utils.ext.toRealTimeStampLastSeconds
import com.evvilio.icar.view.dialog.OnDismissListener
import com.evvilio.icar.view.dialog.PasswordSuccessDialog
import com.uber.autodispose.AutoDispose
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlinx.android.synthetic.main.activity_car_info.*
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.textColor
import org.kodein.di.Kodein
import org.kodein.di.generic.instance

/**
 * Implements OnDismissListener so the plain success dialog can close the screen through onDismiss.
 */
class CarInfoActivity : BaseActivity(), OnDismissListener {

    override val layoutId = R.layout.activity_car_info

    /**
     * Lazily extends the parent container with mineCarInfoKodeinModule, which is where mViewModel
     * is resolved from.
     */
    override val kodein: Kodein = Kodein.lazy {
        extend(parentKodein)
        import(mineCarInfoKodeinModule)
    }

    private val mViewModel: MineCarInfoViewModel by instance()

    /**
     * Each flag is true only while its field holds a real value rather than the grey placeholder;
     * it decides whether the text is sent, stored, and used as the picker's start date.
     */
    private var hasCheckDate = false
    private var hasInsuranceDate = false
    private var hasCarNumber = false

    /**
     * Timestamps come only from the picker; 0 means nothing was picked or the field was cleared,
     * and 0 excludes the date from the expiry checks after saving.
     */
    var insuranceTimeStamp = 0L
    var checkTimeStamp = 0L
    @SuppressLint("SetTextI18n")
    override fun initViews() {

        // Hands the view model to BaseActivity through mBaseViewModel.
        mBaseViewModel = mViewModel

        initToolBar("车辆信息")
        tvVin.text = sp.getString("login.vin")
        // Hides the soft keyboard on every focus change of the plate field, whether gaining or
        // losing focus.
        etCarNum.setOnFocusChangeListener { v, _ ->
            CommonUtil.hideSoftInputManger(v)
        }

        etCarNum.addTextChangedListener(object :TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                // The delete icon is visible only while the plate has text, so any setText on the
                // field also updates the icon.
                if(s != null && s.isNotEmpty()){
                    ivDelete.visibility = View.VISIBLE
                }else{
                    ivDelete.visibility = View.GONE
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })

    }

    /**
     * Only clears focus; hiding the keyboard then follows from the focus listener set in
     * initViews.
     */
    private fun setInputManager(et: EditText){
        if (et.hasFocus()) {
            et.clearFocus()
        }

    }

    override fun initData(savedInstanceState: Bundle?) {
        // The answer arrives through the carInfoResult observer, not as a return value.
        mViewModel.getCarInfo()
    }

    override fun initClicks() {
        btnSave.clicksThrottleFirst()
            .`as`(AutoDispose.autoDisposable<Unit>(scopeProvider))
            .subscribe {
                // An empty plate and unset dates are sent as null, while set dates are sent as
                // their yyyy/MM/dd text.
                mViewModel.updateMineCarInfo(sp.getString("login.vin"),
                    if(etCarNum.text.isNotEmpty()) etCarNum.text.toString() else null,
                    if(hasInsuranceDate) etInsuranceDate.text.toString() else null,
                    if(hasCheckDate ) etCheckDate.text.toString() else null)
            }


        ivDelete.clicksThrottleFirst()
            .`as`(AutoDispose.autoDisposable<Unit>(scopeProvider))
            .subscribe{
                // Empty text fires the watcher, which hides this delete icon.
                etCarNum.setText("")
            }

        etInsuranceDate.clicksThrottleFirst()
            .`as`(AutoDispose.autoDisposable<Unit>(scopeProvider))
            .subscribe {
                setInputManager(etCarNum)
                // Type 0 means insurance and 1 means inspection, matching the branches in
                // showTimePicker.
                showTimePicker(etInsuranceDate,0)

            }

        etCheckDate.clicksThrottleFirst()
            .`as`(AutoDispose.autoDisposable<Unit>(scopeProvider))
            .subscribe {
                setInputManager(etCarNum)
                showTimePicker(etCheckDate,1)
            }

        ivDeleteInsurance.clicksThrottleFirst()
            .`as`(AutoDispose.autoDisposable<Unit>(scopeProvider))
            .subscribe {
                // Restores the placeholder text and grey colour and zeroes the flag and timestamp,
                // so the next save sends null and skips the insurance expiry check.
                hasInsuranceDate = false
                insuranceTimeStamp = 0L
                etInsuranceDate.text = "格式：2017/07/06"
                etInsuranceDate.textColor = ContextCompat.getColor(this, R.color.color_26000000)
                ivDeleteInsurance.visibility  = View.GONE
            }

        ivDeleteCheckDate.clicksThrottleFirst()
            .`as`(AutoDispose.autoDisposable<Unit>(scopeProvider))
            .subscribe {
                hasCheckDate = false
                checkTimeStamp = 0L
                etCheckDate.text = "格式：2017/07/06"
                etCheckDate.textColor = ContextCompat.getColor(this , R.color.color_26000000)
                ivDeleteCheckDate.visibility = View.GONE
            }
    }

    /**
     * For example, 6 July 2017 formats as 2017/07/06, the same shape the placeholder shows; the
     * locale is fixed at CHINA.
     */
    private fun getTime(date: Date): String {//可根据需要自行截取数据显示
        val format = SimpleDateFormat("yyyy/MM/dd", Locale.CHINA)
        return format.format(date)
    }

    /**
     * The picker shows only year, month and day columns and cannot be dismissed by tapping
     * outside; on confirm it sets the matching flag and timestamp, then writes the formatted date
     * in the darker colour.
     */
    private fun showTimePicker(view: TextView,type: Int){

        val pvTime = TimePickerBuilder(this,
            OnTimeSelectListener { date, v ->//选中事件回调
                if(type == 0){
                    insuranceTimeStamp = date.toRealTimeStampLastSeconds()
                    hasInsuranceDate = true
                    ivDeleteInsurance.visibility = View.VISIBLE
                }else if(type == 1){
                    checkTimeStamp = date.toRealTimeStampLastSeconds()
                    hasCheckDate = true
                    ivDeleteCheckDate.visibility = View.VISIBLE }

                view.text = getTime(date)
                view.textColor = ContextCompat.getColor(this, R.color.color_87000000)
            })
            .setType(booleanArrayOf(true, true, true, false, false, false))
            .setCancelText("取消")
            .setSubmitText("确定")
            .setContentTextSize(16)
            .setTitleSize(20)
            .setOutSideCancelable(false)
            .isCyclic(true)
            .setTitleColor(Color.BLACK)
            .setSubmitColor(Color.BLACK)
            .setCancelColor(Color.BLACK)
            .setDate(Calendar.getInstance().apply {
                // The picker starts on the date already shown when the field is set, parsing its
                // yyyy/MM/dd text back with toDate; otherwise it starts on today.
                if(type == 0 && hasInsuranceDate){
                    time = view.text.toString().toDate()


                }else if(type == 1 && hasCheckDate){
                    time = view.text.toString().toDate()

                }else{
                    time = Date(System.currentTimeMillis())
                }
            })
            .setLabel("年","月","日","","","秒")
            .isCenterLabel(false)//设置是否只显示中间选中项的label文字，false则每项item全部都带有label。
            .isDialog(false)
            .build()
        pvTime.show()
    }

    @SuppressLint("SetTextI18n")
    override fun initObserver() {
        // Saves the texts currently on screen. A cleared date field stores an empty string.
        mViewModel.updateMineCarInfoResult.observe(this, Observer {
            // The key name is used as written here, so readers of this value must use the same
            // spelling.
            sp.put("login.checkdatae",
                if (hasCheckDate) etCheckDate.text.toString() else "")
            sp.put("login.carnumber", etCarNum.text.toString())
            sp.put("login.insurancedate", if (hasInsuranceDate) etInsuranceDate.text.toString() else "")

            // Sends the new plate to EventBus subscribers of RefreshCarNumEvent, even when it is
            // empty.
            EventBus.getDefault().post(RefreshCarNumEvent(etCarNum.text.toString()))


            // Both timestamps must be nonzero and in the past for the combined message. For
            // example, insurance picked as last year and inspection as next year fails this test
            // and matches the insurance-only branch. Dates loaded from carInfoResult leave the
            // timestamps at 0, so only dates picked on this screen can raise an expiry warning.
            if(System.currentTimeMillis() > insuranceTimeStamp &&
                System.currentTimeMillis() > checkTimeStamp &&
                insuranceTimeStamp != 0L &&
                checkTimeStamp != 0L ){
                //提示保险到期并且年检到期了
                val alertDialog = AlertDialog.Builder(this)
                    .setTitle("保存成功")
                    .setMessage("温馨提示：保险已过期，请及时购买保险；年检已过期，请及时安排年检。")
                    .setPositiveButton("确定"){_:DialogInterface?, _:Int->
                        finish()
                    }
                    .setCancelable(false)
                    .create()
                alertDialog.show()

                // Sets the shown dialog's window gravity to centre; the OK button finishes the
                // activity.
                setDialogCenter(alertDialog)

            }else if(System.currentTimeMillis() > insuranceTimeStamp &&
            insuranceTimeStamp != 0L){
                val alertDialog = AlertDialog.Builder(this)
                    .setTitle("保存成功")
                    .setMessage("温馨提示：保险已过期，请及时购买保险")
                    .setPositiveButton("确定"){_:DialogInterface?, _:Int->
                        finish()
                    }
                    .setCancelable(false)
                    .create()
                alertDialog.show()
                setDialogCenter(alertDialog)

            }else if(System.currentTimeMillis() > checkTimeStamp &&
            checkTimeStamp != 0L){
                val alertDialog = AlertDialog.Builder(this)
                    .setTitle("保存成功")
                    .setMessage("温馨提示：年检已过期，请及时安排年检")
                    .setPositiveButton("确定"){_:DialogInterface?, _:Int->
                        finish()
                    }
                    .setCancelable(false)
                    .create()

                alertDialog.show()
                setDialogCenter(alertDialog)

            }else{
                // No picked date is past, so the success dialog is shown; its dismissal reaches
                // onDismiss and closes the screen.
                val dialog =
                    PasswordSuccessDialog("保存成功")
                dialog.setOnDismissListener(this)
                dialog.show(supportFragmentManager, "success")
            }


        })

        // Only the first record is used, and a null or empty list changes nothing; a blank field
        // keeps its placeholder and its flag stays false.
        mViewModel.carInfoResult.observe(this, Observer { it ->
            if(it != null && it.isNotEmpty()){
                val carinfo = it[0]

                if(carinfo.insuranceDate != null && carinfo.insuranceDate!!.isNotEmpty()){
                    etInsuranceDate.text = carinfo.insuranceDate
                    etInsuranceDate.textColor = ContextCompat.getColor(this, R.color.color_87000000)
                    ivDeleteInsurance.visibility = View.VISIBLE
                    // Only the flag is set here, not insuranceTimeStamp, so this date alone never
                    // triggers the expiry dialogs.
                    hasInsuranceDate = true
                }

                if(carinfo.examineDate != null && carinfo.examineDate!!.isNotEmpty()){
                    etCheckDate.text = carinfo.examineDate
                    etCheckDate.textColor = ContextCompat.getColor(this, R.color.color_87000000)
                    ivDeleteCheckDate.visibility = View.VISIBLE
                    hasCheckDate = true
                }
                if(carinfo.plateNumber != null && carinfo.plateNumber!!.isNotEmpty()){
                    // setText fires the watcher, which shows the plate's delete icon.
                    etCarNum.setText(carinfo.plateNumber)
                }

            }
        })

    }

    override fun onDismiss() {
        finish()
    }


    /**
     * Always passes null for isChangeColor whatever the caller gave, then makes the bar
     * transparent.
     */
    override fun isStatusBar(isChangeColor: Boolean?, barColor: Int?) {
        super.isStatusBar(null, barColor)
        isTransparent()
    }

    /**
     * Does nothing when the dialog has no window, because every step is a safe call.
     */
    fun setDialogCenter(alertDialog: AlertDialog) {
        val window = alertDialog.window
        val lp = window?.attributes
        lp?.gravity = Gravity.CENTER

        window?.setAttributes(lp)
    }
}
