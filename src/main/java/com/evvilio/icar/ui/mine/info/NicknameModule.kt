/*
 * Four Kodein modules each bind one view model as a singleton scoped to a FragmentActivity
 * lifecycle, built from the Api bound under the "api" tag; each module is named by the tag
 * constant above it.
 */
package com.evvilio.icar.ui.mine.info

import androidx.fragment.app.FragmentActivity
import com.evvilio.icar.domain.api.Api
import com.evvilio.icar.ui.mine.about.PrivacyViewModel
import org.kodein.di.Kodein
import org.kodein.di.android.x.AndroidLifecycleScope
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.scoped
import org.kodein.di.generic.singleton

/**昵称模块的modulTag
 */
const val NICKNAME_MODULE_TAG = "NICKNAME_MODULE_TAG"

val nicknameKodeinModule = Kodein.Module(NICKNAME_MODULE_TAG){
    // Resolving this needs a FragmentActivity as context; the same activity gets the same view
    // model until its lifecycle ends, while another activity gets its own.
    bind<NicknameViewModel>() with scoped<FragmentActivity>(AndroidLifecycleScope)
    .singleton { NicknameViewModel.instance(instance<Api>("api"),context) }
}

/**用户信息Tag*/
const val USER_INFO_MODULE_TAG = "USER_INFO_MODULE_TAG"

val userInfoKodeinModule  = Kodein.Module(USER_INFO_MODULE_TAG){
    bind<UserInfoViewModel>() with scoped<FragmentActivity>(AndroidLifecycleScope)
    .singleton { UserInfoViewModel.instance(instance<Api>("api"),context) }
}

/**用户隐私Tag*/
const val PRIVACY_MODULE_TAG = "PRIVACY_MODULE_TAG"

val privacyKodeinModule  = Kodein.Module(PRIVACY_MODULE_TAG){
    bind<PrivacyViewModel>() with scoped<FragmentActivity>(AndroidLifecycleScope)
    .singleton { PrivacyViewModel.instance(instance<Api>("api"),context) }
}

/**个人车辆信息*/
const val MINE_CAR_INFO_MODULE_TAG = "MINE_CAR_INFO_MODULE_TAG"

val mineCarInfoKodeinModule  = Kodein.Module(MINE_CAR_INFO_MODULE_TAG){
    // Here context is the scope's FragmentActivity, passed to the factory along with the Api.
    bind<MineCarInfoViewModel>() with scoped<FragmentActivity>(AndroidLifecycleScope)
    .singleton { MineCarInfoViewModel.instance(instance<Api>("api"),context) }
}
