/*
 * Shows the stored avatar, masked phone number and nickname, and lets the user replace the avatar
 * from the gallery or the camera. Each source takes two activity results: the first result passes
 * the picked or captured image to resizeImage, and the Uri it returns is kept in headTempFile. The
 * second result decodes that file into a bitmap and uploads it as a signed multipart request
 * through the view model. When the view model reports the new avatar, the stored head URL is
 * refreshed, the decoded bitmap is shown and a ChangeHeadEvent is posted.
 */
package com.evvilio.icar.ui.mine.info

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.lifecycle.Observer
import com.evrivik.baselibrary.baselib.utils.ext.clicksThrottleFirst
import com.evrivik.baselibrary.baselib.utils.ext.sp
import com.evrivik.baselibrary.baselib.utils.ext.toastCenter
import com.evvilio.icar.R
import com.evvilio.icar.base.BaseActivity
import com.evvilio.icar.domain.http.RequestInterceptor
import com.evvilio.icar.event.ChangeHeadEvent
import com.evvilio.icar.utils.GlideCacheUtil
import com.evvilio.icar.utils.PicResult
import com.evvilio.icar.utils.choosePicFromGallery
import com.evvilio.icar.utils.resizeImage
import com.evvilio.icar.utils.takePhotoRequestPermission
import com.evvilio.icar.utils.ext.loadImage
import com.evvilio.icar.utils.ext.toMosaicPhone
import com.evvilio.icar.view.dialog.ChoosePicDialogFragment
import com.evvilio.icar.view.dialog.OnChooseListener
import com.tbruyelle.rxpermissions2.RxPermissions
import com.uber.autodispose.AutoDispose
import java.io.File
import java.net.URI
import java.util.UUID
import kotlinx.android.synthetic.main.activity_user_info.*
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity
import org.kodein.di.Kodein
import org.kodein.di.generic.instance

class UserInfoActivity : BaseActivity() {

    /**
     * Extends the parent container and imports userInfoKodeinModule, from which mViewModel is
     * resolved.
     */
    override val kodein: Kodein = Kodein.lazy {
        extend(parentKodein)
        import(userInfoKodeinModule)
    }
    override val layoutId: Int = R.layout.activity_user_info
    private val mViewModel: UserInfoViewModel by instance()
    private val mChoosePicDialogFragment = ChoosePicDialogFragment()
    /**
     * Decoded from the cropped file before upload, but only put on screen once the server confirms
     * the change.
     */
    private var mHeadBitmap: Bitmap? = null
    private var mPicResult: PicResult? = null


    //相册选图判断
    private val SELECT_PIC = 101
    /**
     * Passed to resizeImage, so the cropped gallery image comes back to onActivityResult under
     * this code.
     */
    private val CROP_SELECT_PIC = 102

    //相机拍图判断
    private val TAKE_PIC = 103
    private val CROP_TAKE_PIC = 104


    override fun initViews() {
        mBaseViewModel = mViewModel
        initToolBar("用户信息")
        // With no stored head URL, no load is started and the view keeps its layout image.
        if (!sp.getString("login.head").isNullOrEmpty())
            ivHead.loadImage(sp.getString("login.head"))
        tvPhone.text = sp.getString("login.user.phone").toMosaicPhone()

        mChoosePicDialogFragment.setOnChooseListener(object : OnChooseListener {
            override fun onTakeChoose() {
                takePhoto()
            }

            override fun onAlbumChoose() {
                choosePicFromGallery(this@UserInfoActivity, SELECT_PIC)
            }

        })
    }

    /**
     * The nickname is read here rather than in initViews, so a value stored while another screen
     * was on top shows when this one returns.
     */
    override fun onResume() {
        super.onResume()
        if (!sp.getString("login.nick").isNullOrEmpty())
            tvNickName.text = sp.getString("login.nick")
    }

    private fun takePhoto() {
        // The returned PicResult is kept so its uri can be read when the TAKE_PIC result arrives.
        headPicResult = takePhotoRequestPermission(
            this,
            TAKE_PIC, 1, RxPermissions(this@UserInfoActivity)
        )
    }

    private var headPicResult: PicResult? = null



    /**
     * Set by the first step of either source and read by the matching crop step.
     */
    private var headTempFile: Uri? = null

    override fun isStatusBar(isChangeColor: Boolean?, barColor: Int?) {
        // Passes null for isChangeColor whatever the caller gave, then makes the bar transparent.
        super.isStatusBar(null, barColor)
        isTransparent()
    }

    override fun initObserver() {
        mViewModel.getAvatarResult.observe(this, Observer {
            if (it != null) {
                toastCenter("修改成功")
                val currentTimeMillis = System.currentTimeMillis()
                // The timestamp makes the stored URL differ on every change, for example avatar +
                // "?t=" + the current millis, so an image cached under the old URL is not reused.
                sp.put("login.head", it.avatar + "?t=" + currentTimeMillis)
                // Shows the local bitmap instead of downloading the new avatar; if decoding
                // returned null, the old image stays.
                mHeadBitmap?.let { bitmap ->
                    ivHead.setImageBitmap(bitmap)
                }
                EventBus.getDefault().post(ChangeHeadEvent(it.avatar))
            }
        })
    }

    override fun initClicks() {
        // Repeated taps within the throttle window are dropped, and AutoDispose ends the
        // subscription with scopeProvider.
        clAva.clicksThrottleFirst()
            .`as`(AutoDispose.autoDisposable(scopeProvider))
            .subscribe {
                mChoosePicDialogFragment.show(supportFragmentManager, "pic")
            }

        clNickname.clicksThrottleFirst()
            .`as`(AutoDispose.autoDisposable(scopeProvider))
            .subscribe {
                startActivity<NicknameActivity>()
            }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Cancelled results are ignored, and headTempFile keeps its earlier value.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == SELECT_PIC) {    //图库选择头像
                data?.let {
                    it.data?.let {
                        headTempFile = resizeImage(it, CROP_SELECT_PIC, this@UserInfoActivity)
                    }
                }
            } else if (requestCode == CROP_SELECT_PIC) {    //裁剪图库头像
                // The Uri's string form is parsed as a java.net.URI to build a File, which needs a
                // file-scheme Uri.
                val file = File(URI(headTempFile.toString()))
                mHeadBitmap = decodeImageFile565(file.toString())
                uploadFile(file)
            } else if (requestCode == TAKE_PIC) {   //拍摄照片
                headPicResult?.let {
                    it.uri?.let {
                        headTempFile = resizeImage(it, CROP_TAKE_PIC, this@UserInfoActivity)
                    }
                }
            } else if (requestCode == CROP_TAKE_PIC) {  //裁剪拍摄头像
                val file = File(URI(headTempFile.toString()))
                mHeadBitmap = decodeImageFile565(file.toString())
                uploadFile(file)
            }
        }
    }

    private fun decodeByteArray565(bytes: ByteArray): Bitmap? {
        val options = BitmapFactory.Options()
        options.inPreferredConfig = Bitmap.Config.RGB_565
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.size, options)
    }

    /**
     * RGB_565 stores two bytes per pixel instead of four and has no alpha; decodeFile returns null
     * when the file cannot be decoded.
     */
    private fun decodeImageFile565(path: String): Bitmap? {
        val options = BitmapFactory.Options()
        options.inPreferredConfig = Bitmap.Config.RGB_565
        return BitmapFactory.decodeFile(path, options)
    }

    private fun uploadFile(file: File) {
        // Clears every Glide cache so no stale avatar image is kept.
        GlideCacheUtil.getInstance().clearImageAllCache(this)
        //构建要上传的文件
        val requestFile: RequestBody = RequestBody.create(
            MediaType.parse("application/octet-stream"), file
        )

        //包装成 MultipartBody.Part
        val body = MultipartBody.Part.createFormData("content", file.name, requestFile)
        // One UUID is both the nonce and the start of the temporary file name, which is the UUID
        // followed by "123.jpg".
        val uuid = UUID.randomUUID()
        val content_length: RequestBody = RequestBody.create(
            MediaType.parse("text/plain"), file.length().toString()
        )
        val filename: RequestBody = RequestBody.create(
            MediaType.parse("text/plain"), file.name
        )
        val file_tmp_name: RequestBody = RequestBody.create(
            MediaType.parse("text/plain"), uuid.toString() + "123.jpg"
        )

        val nonce = uuid.toString()
        val contentLength = file.length().toString()
        val filetmpname = uuid.toString() + "123.jpg"
        val name = file.name
        val key = sp.getString("login.key")
        val version = "1.0.0"
        // The signed string repeats the values sent in the parts below, as name=value pairs in
        // alphabetical order joined by &; a 2048-byte file gives "content_length=2048&...".
        val signParam =
                "content_length=$contentLength&file_tmp_name=$filetmpname&filename=$name&key=$key&version=$version"
        //签名
        val sign = RequestInterceptor.getSign(signParam, nonce)

        val userKey: RequestBody = RequestBody.create(
            MediaType.parse("text/plain"),
            sp.getString("login.key")
        )
        val signKey: RequestBody = RequestBody.create(
            MediaType.parse("text/plain"),
            sign
        )
        val versionBody: RequestBody = RequestBody.create(
            MediaType.parse("text/plain"), "1.0.0"
        )
        val nonceBody: RequestBody = RequestBody.create(
            MediaType.parse("text/plain"), nonce
        )
        // Arguments go in the order uploadAvatar declares: key, sign, version, nonce, file name,
        // temporary name, length and file part.
        mViewModel.uploadAvatar(
            userKey, signKey, versionBody, nonceBody, filename,
            file_tmp_name, content_length, body
        )
    }
}
