/*
 * Lets the user pick a start and end time, checks the range, and asks the view model for the car's
 * recorded positions in that window. The two time labels are filled at startup and rewritten by
 * the picker. They are the only source of the query bounds, which are parsed back with toTimeStamp
 * when the button is pressed. The VIN is read from shared preferences under "login.vin". Results
 * arrive through the observed detailPositionResult, which either shows a no-data message or opens
 * LocationDetailActivity.
 */
package com.evvilio.icar.ui.location.history

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.lifecycle.Observer
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.evrivik.baselibrary.baselib.utils.ext.sp
import com.evrivik.baselibrary.baselib.utils.ext.toast
import com.evrivik.baselibrary.baselib.utils.ext.clicksThrottleFirst
import com.evvilio.icar.R
import com.evvilio.icar.base.BaseActivity
import com.evvilio.icar.utils.DateTimeUtil
import com.evvilio.icar.utils.ext.toTimeStamp
import com.uber.autodispose.AutoDispose
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import kotlinx.android.synthetic.main.activity_search_record.*
import org.jetbrains.anko.startActivity
import org.kodein.di.Kodein
import org.kodein.di.generic.instance

class SearchRecordActivity : BaseActivity(){

    /**
     * Extends the parent container with this screen's own module, so the view model below can be
     * resolved.
     */
    override val kodein by Kodein.lazy {
        extend(parentKodein)
        import(searchRecordKodeinModule)
    }

    private val mViewModel : SearchRecordViewModel by instance()

    override val layoutId: Int = R.layout.activity_search_record

    override fun initViews() {
        mBaseViewModel = mViewModel
        initToolBar("历史查询")
        val currentTime = System.currentTimeMillis()
        // Start defaults to today at 00:00 and end to the current minute, so the first query
        // covers the day so far and stays within the 24-hour limit.
        tvStartTime.text  = "${DateTimeUtil.getTime(currentTime,DATE_FORMAT_DATE)}" + " 00:00"
        tvEndTime.text  = "${DateTimeUtil.getTime(currentTime,TIME_FORMAT)}"
    }

    override fun initData(savedInstanceState: Bundle?) {
    }

    override fun initClicks() {
        // Clicks are throttled and bound to the activity scope through AutoDispose. Both time
        // labels open the picker with type 1, so the picked value includes hours and minutes.
        tvStartTime.clicksThrottleFirst().`as`(AutoDispose.autoDisposable<Unit>(scopeProvider)).subscribe{
            showTimePicker(tvStartTime,1)
        }
        tvEndTime.clicksThrottleFirst().`as`(AutoDispose.autoDisposable<Unit>(scopeProvider)).subscribe{
            showTimePicker(tvEndTime,1)
        }
        btnDone.clicksThrottleFirst().`as`(AutoDispose.autoDisposable<Unit>(scopeProvider)).subscribe{
            if(tvEndTime.text.toString().toTimeStamp() < tvStartTime.text.toString().toTimeStamp()){
                toast("起始时间不能大于结束时间")
                return@subscribe
            }
            // toTimeStamp yields seconds (showTimePicker multiplies it by 1000 to build a Date),
            // so 86400 is 24 hours. A 00:00 start with a 23:59 end gives 86340 and passes, while
            // 00:00 to 00:01 the next day gives 86460 and is rejected. Equal start and end pass
            // both checks.
            if(tvEndTime.text.toString().toTimeStamp() - tvStartTime.text.toString().toTimeStamp() > 24 * 60 * 60 *1L){
                toast("查询不可超过24小时，请重新选择")
                return@subscribe
            }
            mViewModel.getDetailPosition(sp.getString("login.vin"),tvStartTime.text.toString().toTimeStamp(),tvEndTime.text.toString().toTimeStamp())
        }
    }

    override fun initObserver() {
        mViewModel.detailPositionResult.observe(this, Observer {
            // A null result or null tracks counts as no data. Empty tracks count as no data only
            // when duration is null or zero. Empty tracks with a nonzero duration still open the
            // detail screen, which receives the whole result as "data" with type 1.
            if(it?.tracks != null){
                if(it.tracks.isEmpty()){
                    if(it.duration == null){
                        toast("该时间段无数据")
                        return@Observer
                    }else {
                        if(it.duration == 0L){
                            toast("该时间段无数据")
                            return@Observer
                        }
                    }
                }
                startActivity<LocationDetailActivity>("data" to it,"type" to 1)
            }else{
                toast("该时间段无数据")
            }
        })
    }

    override fun isStatusBar(
        isChangeColor: Boolean?,
        barColor: Int?
    ) {
        // The caller's isChangeColor is dropped and null is passed in its place before the
        // transparent bar is applied.
        super.isStatusBar(isChangeColor = null, barColor = barColor)
        isTransparent()
    }

    /**
     * 关闭输入面板
     */
    fun closeInputWindow(){
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        //隐藏软键盘
        imm.hideSoftInputFromWindow(window.decorView.windowToken, 0)

    }


    /**
     * The formatters are shared by initViews and getTime. Both labels end up in the "yyyy/MM/dd
     * HH:mm" shape, because the start label appends " 00:00" to the date-only form.
     */
    val DATE_FORMAT_DATE = SimpleDateFormat("yyyy/MM/dd")

    val TIME_FORMAT = SimpleDateFormat("yyyy/MM/dd HH:mm")

    /**
     * Type 0 formats the day only; any other value adds hours and minutes.
     */
    private fun getTime(date:Date,type:Int) : String {
        return if(type == 0) DATE_FORMAT_DATE.format(date) else TIME_FORMAT.format(date)
    }
    private fun showTimePicker(tv: TextView,type: Int){
        val nowCalendar = Calendar.getInstance()
        // The picker opens on the label's current value, with its seconds scaled to milliseconds
        // for Date.
        nowCalendar.time = Date(tv.text.toString().toTimeStamp() * 1000)
        // The six flags show year, month, day, hour and minute and hide seconds. On confirm, the
        // chosen date is formatted back into the same label.
        TimePickerBuilder(
            this,
            OnTimeSelectListener { date, v -> run {
                tv.text = getTime(date,type)
            } })
            .setType(booleanArrayOf(true, true, true, true, true, false) ).setCancelText("取消").setSubmitText("确定")
            .setContentTextSize(16).setTitleSize(20)
            .setOutSideCancelable(false)
            .isCyclic(true)
            .setTitleColor(Color.BLACK)
            .setSubmitColor(Color.BLACK)
            .setCancelColor(Color.BLACK)
            .setDate(nowCalendar)
            .setLabel("年","月","日","","","秒")
            .isCenterLabel(true)
            .isDialog(false)
            .build()
            .show()
    }
}
