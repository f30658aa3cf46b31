/*
 * Shows one car's status on a single screen, with three tabs for doors and windows, battery and
 * tires. Data comes either from the view model's carStatusResult LiveData, which this fragment
 * re-posts on EventBus as a CarInfoEvent with from = 1, or from CarInfoEvents posted elsewhere.
 * Both routes end in setCarData, which rewrites every label from the result's nullable fields,
 * whichever tab is visible. initView has to run first, because the colors stay 0 and the drawables
 * stay null until it loads them, and it registers the EventBus subscriber that onDestroyView
 * removes. The selected tab is tracked by lastIndex and lastIv together.
 */
package com.evvilio.icar.ui.info

import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import androidx.lifecycle.Observer
import com.evrivik.baselibrary.baselib.base.fragment.BaseFragment
import com.evrivik.baselibrary.baselib.utils.ext.clicksThrottleFirst
import com.evrivik.baselibrary.baselib.utils.ext.sp
import com.evvilio.icar.MainApplication
import com.evvilio.icar.R
import com.evvilio.icar.domain.entity.CarStatusResult
import com.evvilio.icar.event.CarInfoEvent
import com.evvilio.icar.event.UnbindEvent
import com.evvilio.icar.ui.home.HomeActivity
import com.evvilio.icar.ui.home.InfoViewModel
import com.evvilio.icar.ui.home.infoKodeinModule
import com.evvilio.icar.utils.checkBeforeClick
import com.evvilio.icar.utils.ext.getOneNumber
import com.evvilio.icar.utils.ext.getOneNumberWithEnd
import com.evvilio.icar.utils.ext.toCurrentTimeMili
import com.uber.autodispose.AutoDispose
import kotlinx.android.synthetic.main.fragment_car_info.view.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.textColor
import org.kodein.di.Kodein
import org.kodein.di.generic.instance

@Suppress("DEPRECATION")
class CarInfoFragment : BaseFragment() {
    /**
     * The container extends the parent's and imports infoKodeinModule, and the InfoViewModel below
     * is resolved from it. Being lazy, it is built on the first injection.
     */
    override val kodein = Kodein.lazy {
        extend(parentKodein)
        import(infoKodeinModule)
    }

    /**
     * Resolved from the kodein above on first access. initView also hands it to the base class as
     * mBaseViewModel.
     */
    internal val mViewModel: InfoViewModel by instance()
    override val layoutId: Int
        get() = R.layout.fragment_car_info

    /**
     * Set by the refresh button and read by the status observer, where it makes the next result
     * show a success toast. Both observers clear it after each emission, including emissions whose
     * value is null.
     */
    var isFromClick = false
    /**
     * Device time of the last setCarData call, not a time carried in the result. While it is null,
     * onResume leaves the data-time label untouched.
     */
    private var lastUpdateTime: Long? = null
    /**
     * The tab icon currently shown as selected. initView starts it at ivCell, and changeIcon moves
     * it, so that the next switch knows which icon to reset.
     */
    private lateinit var lastIv: ImageView
    /**
     * Selected tab: 0 for doors and windows, 1 for battery, 2 for tires. It indexes normalList and
     * selectList, so these values must follow the order of those lists.
     */
    private var lastIndex = 1
    /**
     * Resolved color ints, 0 until initView reads them. Red marks an abnormal code, blue marks
     * open, and black marks closed or missing.
     */
    private var textColorRed = 0
    private var textColorBlue = 0
    private var textColorBlack = 0
    /**
     * Card backgrounds for an abnormal item and a normal one. If initView had no context they stay
     * null: the ?.run blocks then leave backgrounds unchanged, while the tire branches assign the
     * null directly and clear them.
     */
    private var bgRedDrawable: Drawable? = null
    private var bgBlackDrawable: Drawable? = null
    /**
     * Unselected tab icons in lastIndex order. selectList holds the selected icon at the same
     * position.
     */
    private val normalList = listOf(R.drawable.ic_control_door_off, R.drawable.ic_battery_off, R.drawable.ic_tire_off)
    private val selectList = listOf(R.drawable.ic_control_door_on, R.drawable.ic_battery_on, R.drawable.ic_tire_on)

    companion object {
        // Each read builds a new fragment, so callers never share an instance.
        val instance: CarInfoFragment
            get() = CarInfoFragment()
    }

    /**
     * Sets the default tab, registers for events and loads resources. The registration guard
     * prevents a second register call for the same instance, which EventBus rejects.
     */
    override fun initView() {
        mBaseViewModel = mViewModel
        // Battery is the default tab: lastIv, lastIndex and the header call at the end of this
        // method all agree on index 1.
        lastIv = view!!.ivCell
        lastIndex = 1
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        // Colors and drawables load only when a context is attached; otherwise they keep their 0
        // and null defaults.
        context?.run {
            textColorBlack = ContextCompat.getColor(this, R.color.color_87000000)
            textColorRed = ContextCompat.getColor(this, R.color.color_FF5368)
            textColorBlue = ContextCompat.getColor(this, R.color.color_4688F1)
            bgRedDrawable = ContextCompat.getDrawable(this, R.drawable.bg_radius6_ff5368)
            bgBlackDrawable = ContextCompat.getDrawable(this, R.drawable.bg_radius6_cccccc)
            // The listener detaches itself on the first layout pass.
            view!!.ivCellPercent.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    view!!.ivCellPercent.viewTreeObserver.removeOnGlobalLayoutListener(this)
                }
            })
        }
        // Shows only the battery header to match the default tab. The other headers become
        // INVISIBLE, so they keep their layout space.
        setHeadInfoVisibility(cell = true)
    }

    /**
     * Rewrites the data-time label from lastUpdateTime on every resume, formatted by
     * toCurrentTimeMili, so it stays in step after the fragment returns to the foreground.
     */
    override fun onResume() {
        super.onResume()
        if (lastUpdateTime != null) {
            lastUpdateTime?.run {
                view!!.findViewById<TextView>(R.id.ivUpdateInfoTime).text = "数据时间：${this.toCurrentTimeMili()}"
            }
        }
    }

    override fun initObserver() {
        mViewModel.run {
            // Each non-null result is rendered and then posted as CarInfoEvent with from = 1.
            // carInfoEvent ignores that source, so this fragment does not render the same result
            // twice through its own post.
            carStatusResult.observe(this@CarInfoFragment, Observer {
                it?.run {
                    if (isFromClick) toast("刷新成功")
                    setCarData(this)
                    EventBus.getDefault().post(CarInfoEvent(1, it))
                }
                isFromClick = false
            })
            // Handles the bind-info result. A null result only clears isFromClick.
            bindInfoResult.observe(this@CarInfoFragment, Observer {
                it?.run {
                    // The bind status is stored before loadBindStatus is called. Only status "2"
                    // triggers a status fetch, and only when a VIN is stored.
                    sp.put("login.bind", bind_status)
                    MainApplication.INSTANCE.loadBindStatus()
                    if (bind_status == "2") {
                        val vin = sp.getString("login.vin")
                        if (!vin.isNullOrEmpty()) mViewModel.getCarStatus(vin)
                    }
                    // Overwritten with whatever remarks holds on every non-null result, whatever
                    // the bind status, so a later result replaces an earlier reason.
                    HomeActivity.bindFailReason = remarks

                    // Passes an empty action, so only checkBeforeClick's own checks and effects
                    // take place.
                    this@CarInfoFragment.checkBeforeClick { }
                }
                isFromClick = false
            })
        }
    }

    /**
     * Renders every field of one result into all three tabs. Each field is handled on its own:
     * null shows a dash, known codes map to labels, and other values show the abnormal label.
     * Every view access uses view!!, so this must only run while the fragment's view exists.
     */
    private fun setCarData(carStatus: CarStatusResult) {
        //车门总状态：0 关，1 开，其余为异常
        carStatus.run {
            // Stamped with the current device time when the data is shown.
            lastUpdateTime = System.currentTimeMillis()
            lastUpdateTime?.run {
                view!!.findViewById<TextView>(R.id.ivUpdateInfoTime).text = "数据时间：${this.toCurrentTimeMili()}"
            }
            // Copied into locals so the when branches compare the same values. Summary rule: all
            // four null gives "-", all four 0 gives closed, any 1 gives open, and anything else
            // gives abnormal. Example: 0, 0, null, 0 passes neither of the first two checks and
            // has no 1, so it shows abnormal. 0, 1, null, 0 shows open, because the any-open
            // branch is tested before the else.
            val lf = doorLF
            val lb = doorLB
            val rf = doorRF
            val rb = doorRB
            when {
                lf == null && lb == null && rf == null && rb == null -> view!!.tvDoorStatus.text = "-"
                lf == 0 && lb == 0 && rf == 0 && rb == 0 -> view!!.tvDoorStatus.text = "关"
                lf == 1 || lb == 1 || rf == 1 || rb == 1 -> view!!.tvDoorStatus.text = "开"
                else -> view!!.tvDoorStatus.text = "异常"
            }
            //车窗status窗总状态 状态：
            //0 未开启
            //1 开启
            val windowLFStart = windowLF
            val windowLBStart = windowLB
            val windowRFStart = windowRF
            val windowRBStart = windowRB
            // Windows use the same four-way rule as doors, evaluated separately.
            when {
                windowLFStart == null && windowLBStart == null && windowRFStart == null && windowRBStart == null -> view!!.tvWindowStatus.text = "-"
                windowLFStart == 0 && windowLBStart == 0 && windowRFStart == 0 && windowRBStart == 0 -> view!!.tvWindowStatus.text = "关"
                windowLFStart == 1 || windowLBStart == 1 || windowRFStart == 1 || windowRBStart == 1 -> view!!.tvWindowStatus.text = "开"
                else -> view!!.tvWindowStatus.text = "异常"
            }

            // Per-item rule, repeated for every door and window: null gives a black dash, 0 a
            // black closed, 1 a blue open, and any other code a red abnormal.
            if (doorLF == null) {
                view!!.tvLFD.textColor = textColorBlack
                view!!.tvLFD.text = "-"
            } else {
                when (doorLF) {
                    0 -> {
                        view!!.tvLFD.textColor = textColorBlack
                        view!!.tvLFD.text = "关"
                    }
                    1 -> {
                        view!!.tvLFD.textColor = textColorBlue
                        view!!.tvLFD.text = "开"
                    }
                    else -> {
                        view!!.tvLFD.textColor = textColorRed
                        view!!.tvLFD.text = "异常"
                    }
                }
            }
            if (windowLF == null) {
                view!!.tvLFW.textColor = textColorBlack
                view!!.tvLFW.text = "-"
            } else {
                when (windowLF) {
                    0 -> {
                        view!!.tvLFW.textColor = textColorBlack
                        view!!.tvLFW.text = "关"
                    }
                    1 -> {
                        view!!.tvLFW.textColor = textColorBlue
                        view!!.tvLFW.text = "开"
                    }
                    else -> {
                        view!!.tvLFW.textColor = textColorRed
                        view!!.tvLFW.text = "异常"
                    }
                }
            }
            // The card turns red when its door or its window reads abnormal. A dash or open keeps
            // the normal background. The test reads back the text just written, so it relies on
            // these labels matching the strings set above exactly.
            if (view!!.tvLFD.text.toString() == "异常" || view!!.tvLFW.text.toString() == "异常") {
                bgRedDrawable?.run {
                    view!!.clWindow1.background = this
                }
            } else bgBlackDrawable?.run {
                view!!.clWindow1.background = this
            }

            //右前
            if (doorRF == null) {
                view!!.tvRFD.textColor = textColorBlack
                view!!.tvRFD.text = "-"
            } else {
                when (doorRF) {
                    0 -> {
                        view!!.tvRFD.textColor = textColorBlack
                        view!!.tvRFD.text = "关"
                    }
                    1 -> {
                        view!!.tvRFD.textColor = textColorBlue
                        view!!.tvRFD.text = "开"
                    }
                    else -> {
                        view!!.tvRFD.textColor = textColorRed
                        view!!.tvRFD.text = "异常"
                    }
                }
            }
            if (windowRF == null) {
                view!!.tvRFW.textColor = textColorBlack
                view!!.tvRFW.text = "-"
            } else {
                when (windowRF) {
                    0 -> {
                        view!!.tvRFW.textColor = textColorBlack
                        view!!.tvRFW.text = "关"
                    }
                    1 -> {
                        view!!.tvRFW.textColor = textColorBlue
                        view!!.tvRFW.text = "开"
                    }
                    else -> {
                        view!!.tvRFW.textColor = textColorRed
                        view!!.tvRFW.text = "异常"
                    }
                }
            }
            // Same card rule for the right-front pair on clWindow2. Left rear uses clWindow3 and
            // right rear clWindow4.
            if (view!!.tvRFD.text.toString() == "异常" || view!!.tvRFW.text.toString() == "异常") {
                bgRedDrawable?.run {
                    view!!.clWindow2.background = this
                }
            } else bgBlackDrawable?.run {
                view!!.clWindow2.background = this
            }
            //左后
            if (doorLB == null) {
                view!!.tvLBD.textColor = textColorBlack
                view!!.tvLBD.text = "-"
            } else {
                when (doorLB) {
                    0 -> {
                        view!!.tvLBD.textColor = textColorBlack
                        view!!.tvLBD.text = "关"
                    }
                    1 -> {
                        view!!.tvLBD.textColor = textColorBlue
                        view!!.tvLBD.text = "开"
                    }
                    else -> {
                        view!!.tvLBD.textColor = textColorRed
                        view!!.tvLBD.text = "异常"
                    }
                }
            }
            if (windowLB == null) {
                view!!.tvLBW.textColor = textColorBlack
                view!!.tvLBW.text = "-"
            } else {
                when (windowLB) {
                    0 -> {
                        view!!.tvLBW.textColor = textColorBlack
                        view!!.tvLBW.text = "关"
                    }
                    1 -> {
                        view!!.tvLBW.textColor = textColorBlue
                        view!!.tvLBW.text = "开"
                    }
                    else -> {
                        view!!.tvLBW.textColor = textColorRed
                        view!!.tvLBW.text = "异常"
                    }
                }
            }
            if (view!!.tvLBD.text.toString() == "异常" || view!!.tvLBW.text.toString() == "异常") {
                bgRedDrawable?.run {
                    view!!.clWindow3.background = this
                }
            } else bgBlackDrawable?.run {
                view!!.clWindow3.background = this
            }

            //右后
            if (doorRB == null) {
                view!!.tvRBD.textColor = textColorBlack
                view!!.tvRBD.text = "-"
            } else {
                when (doorRB) {
                    0 -> {
                        view!!.tvRBD.textColor = textColorBlack
                        view!!.tvRBD.text = "关"
                    }
                    1 -> {
                        view!!.tvRBD.textColor = textColorBlue
                        view!!.tvRBD.text = "开"
                    }
                    else -> {
                        view!!.tvRBD.textColor = textColorRed
                        view!!.tvRBD.text = "异常"
                    }
                }
            }
            if (windowRB == null) {
                view!!.tvRBW.textColor = textColorBlack
                view!!.tvRBW.text = "-"
            } else {
                when (windowRB) {
                    0 -> {
                        view!!.tvRBW.textColor = textColorBlack
                        view!!.tvRBW.text = "关"
                    }
                    1 -> {
                        view!!.tvRBW.textColor = textColorBlue
                        view!!.tvRBW.text = "开"
                    }
                    else -> {
                        view!!.tvRBW.textColor = textColorRed
                        view!!.tvRBW.text = "异常"
                    }
                }
            }
            if (view!!.tvRBD.text.toString() == "异常" || view!!.tvRBW.text.toString() == "异常") {
                bgRedDrawable?.run {
                    view!!.clWindow4.background = this
                }
            } else bgBlackDrawable?.run {
                view!!.clWindow4.background = this
            }

            //剩余里程

            val residualMileageCar = residualMileage
            // Mileage is formatted by getOneNumber; null shows "- km".
            if (residualMileageCar == null) {
                view!!.tvMileInfo.text = "- km"
            } else view!!.tvMileInfo.text = "${residualMileageCar.toDouble().getOneNumber()} km"

            //电量
            val residualEleCar = residualEle
            if (residualEleCar == null) {
                view!!.tvCellInfo.text = "- %"
            } else {
                // 254 and 255 are compared after toInt truncation and tested before the range
                // check, so a value such as 254.7 also counts as 254. A value in 0..1 is a
                // fraction: 0.456 gives 0.456 * 10000 / 100 = 45.6, truncated to "45 %". Anything
                // else, such as 1.5 or -0.2, shows the invalid-value label.
                when {
                    residualEleCar.toInt() == 254 -> view!!.tvCellInfo.text = "异常"
                    residualEleCar.toInt() == 255 -> view!!.tvCellInfo.text = "无效"
                    residualEleCar >= 0 && residualEleCar <= 1 -> view!!.tvCellInfo.text = "${(residualEleCar * 10000 / 100).toInt()} %"
                    else -> view!!.tvCellInfo.text = "无效值"
                }
            }
            // The battery bar follows the same cases as the text above, but decides whether the
            // bar, frame and line are shown. It needs a context to load the icon.
            context?.run {
                var cellDrawable: Drawable? = null
                var percent = 100

                if (residualEleCar == null) {
                    showCell(false)
                } else {
                    when {
                        residualEleCar.toInt() == 254 -> showCell(false)
                        residualEleCar.toInt() == 255 -> showCell(false)
                        // Same closed range as the text branch. The icon is picked by the
                        // truncated percent: below 20 gives ic_cell_10, 20 to 49 gives ic_cell_20,
                        // and 50 or more gives ic_cell_100. Example: 0.199 gives 19.9, truncated
                        // to 19, so ic_cell_10.
                        residualEleCar in 0.0..1.0 -> {
                            percent = (residualEleCar * 10000 / 100).toInt()
                            showCell(true)
                            when {
                                percent in 0..19 -> cellDrawable = ContextCompat.getDrawable(this, R.drawable.ic_cell_10)
                                percent in 20..49 -> cellDrawable = ContextCompat.getDrawable(this, R.drawable.ic_cell_20)
                                else -> cellDrawable = ContextCompat.getDrawable(this, R.drawable.ic_cell_100)
                            }
                        }
                        else -> showCell(false)
                    }
                }
                // cellDrawable stays null when the bar is hidden, so no bitmap is pushed and the
                // default percent of 100 is never used.
                cellDrawable?.run {
                    // The chosen icon is converted with toBitmap and passed together with the
                    // percent computed above, in the range 0 to 100.
                    view!!.ivCellPercent.setBitmapAndPercent(toBitmap(), percent)
                }
            }

            //充电标识
            view!!.ivCellCharging.visibility = if (chargeStatus == 1) View.VISIBLE else View.GONE

            //启动状态：1 启动，2、3 未启动，异常：254，无效：255
            view!!.tvCarStatusChargeInfo.text = when (vehicleState) {
                1 -> "启动"
                2, 3 -> "车辆未启动"
                254 -> "异常"
                255 -> "无效"
                else -> "-"
            }
            // A null total mileage shows "- km"; otherwise the value is formatted like the
            // remaining mileage.
            val mileageCar = mileage
            if (mileageCar != null) {
                view!!.tvTotalMile.text = "${mileageCar.toDouble().getOneNumber()} km"
            } else {
                view!!.tvTotalMile.text = "- km"
            }

            //胎压值TirePressureLF左前  TirePressureRF 右前  TirePressureLB 左后 TirePressureRB右后
            val tirePressureLFCar = tirePressureLF
            val tirePressureRFCar = tirePressureRF
            val tirePressureLBCar = tirePressureLB
            val tirePressureRBCar = tirePressureRB
            //如果参数都为空 则胎压异常
            if (tirePressureLFCar.isNullOrEmpty() &&
                    tirePressureRFCar.isNullOrEmpty() &&
                    tirePressureLBCar.isNullOrEmpty() &&
                    tirePressureRBCar.isNullOrEmpty()
            ) view!!.tvTireStatus.text = "异常"
            else run tireStatus@{
                /**
                 * 正常范围 1.9 ~ 2.8
                 */
                if (!tirePressureLFCar.isNullOrEmpty() &&
                        !(tirePressureLFCar.toDouble() >= 185 && tirePressureLFCar.toDouble() <= 284)) {
                    view!!.tvTireStatus.text = "异常"
                    return@tireStatus
                }
                if (!tirePressureRFCar.isNullOrEmpty() &&
                        !(tirePressureRFCar.toDouble() >= 185 && tirePressureRFCar.toDouble() <= 284)) {
                    view!!.tvTireStatus.text = "异常"
                    return@tireStatus
                }
                if (!tirePressureLBCar.isNullOrEmpty() && !(tirePressureLBCar.toDouble() >= 185 && tirePressureLBCar.toDouble() <= 284)) {
                    view!!.tvTireStatus.text = "异常"
                    return@tireStatus
                }
                if (!tirePressureRBCar.isNullOrEmpty() && !(tirePressureRBCar.toDouble() >= 185 && tirePressureRBCar.toDouble() <= 284)) {
                    view!!.tvTireStatus.text = "异常"
                    return@tireStatus
                }
                // Reached only when every non-empty pressure lies in range.
                view!!.tvTireStatus.text = "正常"
            }

            //转换为bar表示
            if (!tirePressureLFCar.isNullOrEmpty()) {
                //四舍五入
                ((tirePressureLFCar.toDouble() + 5) / 10).toInt().toDouble().run {
                    // Rounds the raw value to the nearest ten, then divides by 100 overall to get
                    // bar. Example: 236 gives (236 + 5) / 10 = 24.1, then 24, then 2.4. The edges
                    // match the summary range: 184 gives 1.8 (low), 185 gives 1.9 (normal), 284
                    // gives 2.8 (normal), and 285 gives 2.9 (high).
                    val one = this / 10

                    /**
                     * 小于1.9压力低
                     */
                    if (one < 1.9) {
                        // return@run leaves only this lambda, so the normal-state assignments
                        // below do not run for a low tire.
                        view!!.tvTirePressure1.text = "${one.getOneNumberWithEnd()} bar"
                        view!!.ivTireWarn1.visibility = View.VISIBLE
                        view!!.tvTireWarn1.visibility = View.VISIBLE
                        view!!.tvTireWarn1.text = "胎压低"
                        // The red drawable is assigned directly, so when it is null the card
                        // background is cleared rather than kept.
                        view!!.clTire1.background = bgRedDrawable
                        return@run
                    }
                    /**
                     * 大于2.8压力高
                     */
                    if (one > 2.8) {
                        view!!.tvTirePressure1.text = "${one.getOneNumberWithEnd()} bar"
                        view!!.ivTireWarn1.visibility = View.VISIBLE
                        view!!.tvTireWarn1.visibility = View.VISIBLE
                        view!!.tvTireWarn1.text = "胎压高"
                        view!!.clTire1.background = bgRedDrawable
                        return@run
                    }
                    // In range: the warning is hidden and the card reset, which undoes red marking
                    // from an earlier render.
                    view!!.tvTirePressure1.text = "${one.getOneNumberWithEnd()} bar"
                    view!!.ivTireWarn1.visibility = View.GONE
                    view!!.tvTireWarn1.visibility = View.GONE
                    view!!.clTire1.background = bgBlackDrawable
                }
            } else {
                // A missing value shows a dash with no warning and the normal background.
                view!!.tvTirePressure1.text = "- bar"
                view!!.ivTireWarn1.visibility = View.GONE
                view!!.tvTireWarn1.visibility = View.GONE
                view!!.clTire1.background = bgBlackDrawable
            }

            // Same rounding and thresholds for right front, which writes to the views numbered 2.
            // Left rear uses 3 and right rear uses 4.
            if (!tirePressureRFCar.isNullOrEmpty()) {
                //四舍五入
                ((tirePressureRFCar.toDouble() + 5) / 10).toInt().toDouble().run {
                    val one = this / 10
                    /**
                     * 小于1.9压力低
                     */
                    if (one < 1.9) {
                        view!!.tvTirePressure2.text = "${one.getOneNumberWithEnd()} bar"
                        view!!.ivTireWarn2.visibility = View.VISIBLE
                        view!!.tvTireWarn2.visibility = View.VISIBLE
                        view!!.tvTireWarn2.text = "胎压低"
                        view!!.clTire2.background = bgRedDrawable
                        return@run
                    }
                    /**
                     * 大于2.8压力高
                     */
                    if (one > 2.8) {
                        view!!.tvTirePressure2.text = "${one.getOneNumberWithEnd()} bar"
                        view!!.ivTireWarn2.visibility = View.VISIBLE
                        view!!.tvTireWarn2.visibility = View.VISIBLE
                        view!!.tvTireWarn2.text = "胎压高"
                        view!!.clTire2.background = bgRedDrawable
                        return@run
                    }
                    view!!.tvTirePressure2.text = "${one.getOneNumberWithEnd()} bar"
                    view!!.ivTireWarn2.visibility = View.GONE
                    view!!.tvTireWarn2.visibility = View.GONE
                    view!!.clTire2.background = bgBlackDrawable
                }
            } else {
                view!!.tvTirePressure2.text = "- bar"
                view!!.ivTireWarn2.visibility = View.GONE
                view!!.tvTireWarn2.visibility = View.GONE
                view!!.clTire2.background = bgBlackDrawable
            }

            if (!tirePressureLBCar.isNullOrEmpty()) {
                //四舍五入
                ((tirePressureLBCar.toDouble() + 5) / 10).toInt().toDouble().run {
                    val one = this / 10
                    /**
                     * 小于1.9压力低
                     */
                    if (one < 1.9) {
                        view!!.tvTirePressure3.text = "${one.getOneNumberWithEnd()} bar"
                        view!!.ivTireWarn3.visibility = View.VISIBLE
                        view!!.tvTireWarn3.visibility = View.VISIBLE
                        view!!.tvTireWarn3.text = "胎压低"
                        view!!.clTire3.background = bgRedDrawable
                        return@run
                    }
                    /**
                     * 大于2.8压力高
                     */
                    if (one > 2.8) {
                        view!!.tvTirePressure3.text = "${one.getOneNumberWithEnd()} bar"
                        view!!.ivTireWarn3.visibility = View.VISIBLE
                        view!!.tvTireWarn3.visibility = View.VISIBLE
                        view!!.tvTireWarn3.text = "胎压高"
                        view!!.clTire3.background = bgRedDrawable
                        return@run
                    }
                    view!!.tvTirePressure3.text = "${one.getOneNumberWithEnd()} bar"
                    view!!.ivTireWarn3.visibility = View.GONE
                    view!!.tvTireWarn3.visibility = View.GONE
                    view!!.clTire3.background = bgBlackDrawable
                }
            } else {
                view!!.tvTirePressure3.text = "- bar"
                view!!.ivTireWarn3.visibility = View.GONE
                view!!.tvTireWarn3.visibility = View.GONE
                view!!.clTire3.background = bgBlackDrawable
            }

            if (!tirePressureRBCar.isNullOrEmpty()) {
                //四舍五入
                ((tirePressureRBCar.toDouble() + 5) / 10).toInt().toDouble().run {
                    val one = this / 10
                    /**
                     * 小于1.9压力低
                     */
                    if (one < 1.9) {
                        view!!.tvTirePressure4.text = "${one.getOneNumberWithEnd()} bar"
                        view!!.ivTireWarn4.visibility = View.VISIBLE
                        view!!.tvTireWarn4.visibility = View.VISIBLE
                        view!!.tvTireWarn4.text = "胎压低"
                        view!!.clTire4.background = bgRedDrawable
                        return@run
                    }
                    /**
                     * 大于2.8压力高
                     */
                    if (one > 2.8) {
                        view!!.tvTirePressure4.text = "${one.getOneNumberWithEnd()} bar"
                        view!!.ivTireWarn4.visibility = View.VISIBLE
                        view!!.tvTireWarn4.visibility = View.VISIBLE
                        view!!.tvTireWarn4.text = "胎压高"
                        view!!.clTire4.background = bgRedDrawable
                        return@run
                    }
                    view!!.tvTirePressure4.text = "${one.getOneNumberWithEnd()} bar"
                    view!!.ivTireWarn4.visibility = View.GONE
                    view!!.tvTireWarn4.visibility = View.GONE
                    view!!.clTire4.background = bgBlackDrawable
                }
            } else {
                view!!.tvTirePressure4.text = "- bar"
                view!!.ivTireWarn4.visibility = View.GONE
                view!!.tvTireWarn4.visibility = View.GONE
                view!!.clTire4.background = bgBlackDrawable
            }
        }
    }

    /**
     * Toggles the bar, frame and line together using GONE, so hidden parts give up their layout
     * space, unlike the tab panels, which use INVISIBLE.
     */
    private fun showCell(show: Boolean = true) {
        if (show) {
            view!!.ivCellPercent.visibility = View.VISIBLE
            view!!.ivCellFrame.visibility = View.VISIBLE
            view!!.ivCellLine.visibility = View.VISIBLE
        } else {
            view!!.ivCellPercent.visibility = View.GONE
            view!!.ivCellFrame.visibility = View.GONE
            view!!.ivCellLine.visibility = View.GONE
        }
    }

    override fun initClicks() {
        // Refresh marks the request as user-triggered so the result shows a toast. With no stored
        // VIN nothing is requested, and isFromClick stays true until an observer next receives a
        // value.
        view!!.ivUpdateInfo
                .clicksThrottleFirst()
                .`as`(AutoDispose.autoDisposable(scopeProvider))
                .subscribe {
                    isFromClick = true
                    val vin = sp.getString("login.vin")
                    if (!vin.isNullOrEmpty()) mViewModel.getCarStatus(vin)
                }

        view!!.ivWindow.clicksThrottleFirst()
                .`as`(AutoDispose.autoDisposable(scopeProvider)).subscribe {
                    // Tapping the selected tab does nothing. changeIcon must run before lastIndex
                    // changes, because it uses normalList[lastIndex] of the old tab. Example:
                    // going from battery to doors sets ivWindow to selectList[0] and ivCell to
                    // normalList[1], and only then stores 0.
                    if (lastIndex == 0) return@subscribe
                    changeIcon(view!!.ivWindow, lastIv, selectList[0], normalList[lastIndex])
                    lastIndex = 0
                    // The door tab shows its header and the four window cards, and hides the
                    // battery info and tire cards.
                    setHeadInfoVisibility(door = true)
                    setCellInfoVisibility(false)
                    setWindowInfoVisibility(true)
                    setTirePressureVisibility(false)
                }

        view!!.ivCell.clicksThrottleFirst()
                .`as`(AutoDispose.autoDisposable(scopeProvider)).subscribe {
                    if (lastIndex == 1) return@subscribe
                    changeIcon(view!!.ivCell, lastIv, selectList[1], normalList[lastIndex])
                    lastIndex = 1
                    // The battery tab shows its header and clCellInfo, and hides the window and
                    // tire cards.
                    setHeadInfoVisibility(cell = true)
                    setCellInfoVisibility(true)
                    setWindowInfoVisibility(false)
                    setTirePressureVisibility(false)
                }

        view!!.ivTire.clicksThrottleFirst()
                .`as`(AutoDispose.autoDisposable(scopeProvider)).subscribe {
                    if (lastIndex == 2) return@subscribe
                    changeIcon(view!!.ivTire, lastIv, selectList[2], normalList[lastIndex])
                    lastIndex = 2
                    // The tire tab shows its header and the four tire cards.
                    setHeadInfoVisibility(tire = true)
                    setCellInfoVisibility(false)
                    setWindowInfoVisibility(false)
                    setTirePressureVisibility(true)
                }
    }

    /**
     * Exactly the headers passed as true become visible. The false defaults let each caller name
     * only the tab it shows.
     */
    private fun setHeadInfoVisibility(door: Boolean = false, cell: Boolean = false, tire: Boolean = false) {
        view!!.clWindow.visibility = if (door) View.VISIBLE else View.INVISIBLE
        view!!.clCell.visibility = if (cell) View.VISIBLE else View.INVISIBLE
        view!!.clTire.visibility = if (tire) View.VISIBLE else View.INVISIBLE
    }

    /**
     * INVISIBLE keeps the cards' space in the layout, so switching tabs does not move the
     * surrounding views.
     */
    private fun setTirePressureVisibility(visibility: Boolean) {
        view!!.clTire1.visibility = if (visibility) View.VISIBLE else View.INVISIBLE
        view!!.clTire2.visibility = if (visibility) View.VISIBLE else View.INVISIBLE
        view!!.clTire3.visibility = if (visibility) View.VISIBLE else View.INVISIBLE
        view!!.clTire4.visibility = if (visibility) View.VISIBLE else View.INVISIBLE
    }

    private fun setWindowInfoVisibility(visibility: Boolean) {
        view!!.clWindow1.visibility = if (visibility) View.VISIBLE else View.INVISIBLE
        view!!.clWindow2.visibility = if (visibility) View.VISIBLE else View.INVISIBLE
        view!!.clWindow3.visibility = if (visibility) View.VISIBLE else View.INVISIBLE
        view!!.clWindow4.visibility = if (visibility) View.VISIBLE else View.INVISIBLE

    }

    private fun setCellInfoVisibility(visibility: Boolean) {
        view!!.clCellInfo.visibility = if (visibility) View.VISIBLE else View.INVISIBLE
    }

    /**
     * selectedIv gets the selected icon and previousIv, the previously selected tab, gets its
     * normal icon. lastIv then tracks selectedIv, so the next switch can reset it.
     */
    private fun changeIcon(selectedIv: ImageView, previousIv: ImageView, selectedRes: Int, previousRes: Int) {
        selectedIv.setImageResource(selectedRes)
        previousIv.setImageResource(previousRes)
        lastIv = selectedIv
    }

    //绑定 解绑事件
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun bindChange(event: UnbindEvent) {
        // Resets every field for any UnbindEvent, whatever its contents, on the main thread.
        // lastUpdateTime is not cleared, so the next onResume writes the earlier data time back
        // into the label.
        view!!.ivUpdateInfoTime.text = "数据时间：-"
        view!!.tvDoorStatus.text = "-"
        view!!.tvWindowStatus.text = "-"
        view!!.tvMileInfo.text = "- km"
        view!!.tvCellInfo.text = "- %"
        view!!.tvCarStatusChargeInfo.text = "-"
        view!!.tvTotalMile.text = "-"
        view!!.tvTirePressure1.text = "- bar"
        view!!.tvTirePressure2.text = "- bar"
        view!!.tvTirePressure3.text = "- bar"
        view!!.tvTirePressure4.text = "- bar"
        view!!.ivTireWarn1.visibility = View.GONE
        view!!.tvTireWarn1.visibility = View.GONE
        view!!.ivTireWarn2.visibility = View.GONE
        view!!.tvTireWarn2.visibility = View.GONE
        view!!.ivTireWarn3.visibility = View.GONE
        view!!.tvTireWarn3.visibility = View.GONE
        view!!.ivTireWarn4.visibility = View.GONE
        view!!.tvTireWarn4.visibility = View.GONE
        view!!.tvLFD.textColor = textColorBlack
        view!!.tvLFW.textColor = textColorBlack
        view!!.tvRFD.textColor = textColorBlack
        view!!.tvRFW.textColor = textColorBlack
        view!!.tvLBD.textColor = textColorBlack
        view!!.tvLBW.textColor = textColorBlack
        view!!.tvRBD.textColor = textColorBlack
        view!!.tvRBW.textColor = textColorBlack
        view!!.tvLFD.text = "-"
        view!!.tvLFW.text = "-"
        view!!.tvRFD.text = "-"
        view!!.tvRFW.text = "-"
        view!!.tvLBD.text = "-"
        view!!.tvLBW.text = "-"
        view!!.tvRBD.text = "-"
        view!!.tvRBW.text = "-"
        view!!.tvTireStatus.text = "-"
        // Hides the battery bar group and the charging icon; the bitmap inside the bar is left as
        // it was.
        showCell(false)
        view!!.ivCellCharging.visibility = View.GONE
        // Card backgrounds are reset only when the normal drawable was loaded.
        bgBlackDrawable?.run {
            view!!.clWindow1.background = this
            view!!.clWindow2.background = this
            view!!.clWindow3.background = this
            view!!.clWindow4.background = this
        }
        bgBlackDrawable?.run {
            view!!.clTire1.background = this
            view!!.clTire2.background = this
            view!!.clTire3.background = this
            view!!.clTire4.background = this
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun carInfoEvent(event: CarInfoEvent) {
        // from == 1 marks events this fragment posted from its own observer. All other sources are
        // rendered, with the same need for an existing view.
        if (event.from == 1) return
        setCarData(event.data)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Unregistered with the view the subscriber writes to, matching the guarded registration
        // in initView.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

}
