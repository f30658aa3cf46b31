/*
 * Creates a password fragment whose type comes from getInstance's "type" argument, defaulting to
 * 0. On initView it adds a NumberPasswordFragment of that type into flSetPassword. The fragment
 * goes through the host activity's support fragment manager rather than this fragment's child
 * manager. Its Kodein extends the parent container, and error-message handling is switched off by
 * returning false.
 */
package com.evvilio.icar.ui.login

import androidx.core.os.bundleOf
import com.evrivik.baselibrary.baselib.base.fragment.BaseFragment
import com.evvilio.icar.R
import com.evvilio.icar.ui.login.info.NumberPasswordFragment
import org.kodein.di.Kodein

class PasswordFragment : BaseFragment() {

    override fun initView() {
        // If the fragment has no activity yet, activity is null and nothing is added.
        activity?.let {
            val transaction = it.supportFragmentManager.beginTransaction()
            transaction.add(
                R.id.flSetPassword,
                NumberPasswordFragment.getInstance(passwordType),
                "password"
            )
            transaction.commit()
        }
    }

    override fun initObserver() {
    }

    override fun isHandleErrorMessage(): Boolean {
        return false
    }

    override val kodein: Kodein = Kodein.lazy {
        extend(parentKodein)
    }
    override fun initClicks() {

    }

    override val layoutId: Int
        get() = R.layout.fragment_password

    companion object {
        fun getInstance(type:Int = 0): PasswordFragment {
            return PasswordFragment().apply {
                // Storing the type in arguments rather than a field lets it survive fragment
                // recreation.
                arguments = bundleOf("type" to type)
            }
        }
    }

    /**
     * Set by getInstance through the arguments, so a recreated fragment keeps it.
     */
    private val passwordType: Int
        get() = arguments?.getInt("type") ?: 0

    override fun onResume() {
        super.onResume()
    }
}
