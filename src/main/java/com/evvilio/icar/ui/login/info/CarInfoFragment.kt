/*
 * Collects car details in a form and sends them, together with the VIN stored in `sp`, to
 * `CarInfoViewModel.updateCarInfo`. The view model comes from a Kodein container that extends the
 * parent and imports `carInfoKodeinModule`. `initView` hands it to the base field and shows the
 * VIN. `initObserver` watches `updateCarInfoResult`: each non-null result is saved as user info,
 * the bind status is reloaded, and `HomeActivity` is started.
 */
package com.evvilio.icar.ui.login.info

import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import androidx.lifecycle.Observer

import com.evrivik.baselibrary.baselib.base.fragment.BaseFragment
import com.evrivik.baselibrary.baselib.utils.ext.clicksThrottleFirst
import com.evrivik.baselibrary.baselib.utils.ext.sp
import com.evvilio.icar.MainApplication
import com.evvilio.icar.R
import com.evvilio.icar.domain.entity.saveUserInfo
import com.evvilio.icar.ui.home.HomeActivity
import com.uber.autodispose.AutoDispose

import org.jetbrains.anko.startActivity
import org.kodein.di.Kodein
import org.kodein.di.generic.instance

class CarInfoFragment : BaseFragment() {

    private val mViewModel: CarInfoViewModel by instance()

    companion object {
        // Takes no arguments and returns a new fragment on every call.
        fun getInstance(): CarInfoFragment {
            return CarInfoFragment()
        }
    }

    override val kodein: Kodein = Kodein.lazy {
        extend(parentKodein)
        import(carInfoKodeinModule)
    }
    override val layoutId: Int
        get() = R.layout.fragment_set_car_info

    override fun initView() {
        mBaseViewModel = mViewModel
        val tvVin = requireView().findViewById<TextView>(R.id.tvVin)
        // With no stored VIN, the text is set to an empty string.
        tvVin.text = sp.getString("login.vin","")
    }

    override fun initObserver() {
        // Observed with the fragment as lifecycle owner; null results are skipped.
        mViewModel.updateCarInfoResult.observe(this, Observer {
            it?.let {
                saveUserInfo(it)
                MainApplication.INSTANCE.loadBindStatus()
                requireActivity().startActivity<HomeActivity>()
            }
        })
    }

    override fun initClicks() {
        val btnDone = requireView().findViewById<Button>(R.id.btnDone)
        btnDone.clicksThrottleFirst().`as`(AutoDispose.autoDisposable(scopeProvider))
                .subscribe {
                    val number = requireView().findViewById<EditText>(R.id.etNumber).text.toString()
                    val insuranceDate = requireView().findViewById<EditText>(R.id.etInsuranceDate).text.toString()
                    val yearCheckDate = requireView().findViewById<EditText>(R.id.etYearCheckDate).text.toString()
                    val mile = requireView().findViewById<EditText>(R.id.etMile).text.toString().toIntOrNull()
                    val maintainDate = requireView().findViewById<EditText>(R.id.etMaintainDate).text.toString()
                    val lastMaintainDate = requireView().findViewById<EditText>(R.id.etLastMaintainDate).text.toString()
                    // Number, insurance date and yearly check date go to the view model, with the
                    // VIN read from `sp` without a default.
                    mViewModel.updateCarInfo(sp.getString("login.vin"),number,insuranceDate,yearCheckDate)
                }
    }

    /**
     * Answers false to the base class's `isHandleErrorMessage` query.
     */
    override fun isHandleErrorMessage(): Boolean = false
}
