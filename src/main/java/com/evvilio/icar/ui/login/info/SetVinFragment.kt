/*
 * Collects a 17-character vehicle number and four photos (identity card front and back, driving
 * licence, purchase invoice), uploads each photo, and submits the number with the four returned
 * ids through SetVinViewModel. Tapping a card stores its slot, 0 to 3, in currentPicIndex and
 * opens a chooser. The camera or gallery result comes back through onActivityResult, is decoded
 * into mImageMap under slot + 1, and is uploaded. The upload observer then files the returned id
 * in mPicIdList and shows the bitmap. The scan icon opens ScanActivity after a camera-permission
 * check, and its result arrives as a ScanResultEvent over EventBus while the fragment is
 * registered, between initView and onDestroyView.
 */
package com.evvilio.icar.ui.login.info

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View

import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.PermissionChecker
import androidx.lifecycle.Observer

import com.evrivik.baselibrary.baselib.base.fragment.BaseFragment
import com.evrivik.baselibrary.baselib.photo.SPCameraUtils
import com.evrivik.baselibrary.baselib.utils.ext.clicksThrottleFirst
import com.evrivik.baselibrary.baselib.utils.ext.sp
import com.evvilio.icar.MainApplication
import com.evvilio.icar.R
import com.evvilio.icar.base.BaseActivity
import com.evvilio.icar.domain.entity.UploadResult
import com.evvilio.icar.domain.entity.saveUserInfo
import com.evvilio.icar.domain.http.RequestInterceptor
import com.evvilio.icar.event.BindChangeEvent
import com.evvilio.icar.event.ScanResultEvent
import com.evvilio.icar.event.SetInfoEvent
import com.evvilio.icar.ui.login.info.capture.ScanActivity
import com.evvilio.icar.utils.PicResult
import com.evvilio.icar.utils.PictureFileUtils
import com.evvilio.icar.utils.SdkVersionUtils
import com.evvilio.icar.utils.choosePicFromGalleryInFragment
import com.evvilio.icar.utils.takePhotoRequestPermissionInFragment
import com.evvilio.icar.utils.TransInformation
import com.evvilio.icar.view.dialog.ChoosePicDialogFragment
import com.evvilio.icar.view.dialog.OnChooseListener
import com.tbruyelle.rxpermissions2.RxPermissions
import com.uber.autodispose.AutoDispose.autoDisposable

import java.io.File
import java.io.FileInputStream
import java.util.Locale
import java.util.UUID

import kotlinx.android.synthetic.main.fragment_bind_vin.*

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.textColor
import org.jetbrains.anko.support.v4.startActivity
import org.kodein.di.Kodein
import org.kodein.di.generic.instance

/**
 * A type of 1 or 2 prefills the number field from the stored login.vin value; any other value,
 * including the default 0, leaves the field empty.
 */
class SetVinFragment constructor(val type :Int = 0) : BaseFragment() {

    /*身份证正反面、行驶证、发票拍照结果 */
    private var frontPicResult: PicResult? = null
    /**
     * takePhoto sets these photo results per slot, and onActivityResult reads the file from them.
     * A take result never uses the result intent.
     */
    private var backPicResult: PicResult? = null
    private var licensePicResult: PicResult? = null
    private var invoicePicResult: PicResult? = null

    private var mCurrentTypeIndex = 0

    /*权限申请*/
    private var mRxPermissions: RxPermissions? = null


    override fun initView() {
        mBaseViewModel = mViewModel

        // Shows the clear icon only for non-empty text and shows the current length. The counter
        // turns red at exactly 17 characters; 16 or 18 characters stay grey, and so does empty
        // text.
        etVin.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                if (p0 != null && p0.isNotEmpty()) {
                    ivDeleteVin.visibility = View.VISIBLE
                } else {
                    ivDeleteVin.visibility = View.GONE
                }
                tvCount1.text = (p0?.length ?: 0).toString()
                tvCount1.textColor = ContextCompat.getColor(
                    tvCount1.context,
                    when {
                        p0 == null -> R.color.color_999999
                        p0.length == 17 -> R.color.text_red
                        else -> R.color.color_999999
                    }
                )
            }

            override fun beforeTextChanged(
                p0: CharSequence?,
                p1: Int,
                p2: Int,
                p3: Int
            ) {
            }

            override fun onTextChanged(
                p0: CharSequence?,
                p1: Int,
                p2: Int,
                p3: Int
            ) {
            }

        })
        if (type == 1 || type == 2) {
            sp.getString("login.vin")?.let { etVin.setText(it) }
        }
        etVin.transformationMethod = TransInformation()
        // All four cards share this chooser. Both callbacks read currentPicIndex to pick the
        // request code, so the card that opened it decides which slot the result fills.
        mChoosePicDialogFragment.setOnChooseListener(object : OnChooseListener {
            override fun onTakeChoose() {
                takePhoto()
            }

            override fun onAlbumChoose() {
                activity?.apply {
                    // Slot 2 maps to picSelect3 (103); an index outside 0 to 3 falls back to the
                    // slot 1 code.
                    val code = when (currentPicIndex) {
                        0 -> picSelect1
                        1 -> picSelect2
                        2 -> picSelect3
                        3 -> picSelect4
                        else -> picSelect1
                    }
                    // Nothing happens while mRxPermissions is null. It is set at the end of
                    // initView, after this listener is attached.
                    mRxPermissions?.let {
                        choosePicFromGalleryInFragment(
                            this@SetVinFragment,
                            code,
                            this as BaseActivity,
                            it
                        )
                    }
                }
            }

        })
        // Guarded because registering twice throws; onDestroyView undoes this.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this)
        activity?.apply {
            mRxPermissions = RxPermissions(this)
        }
    }


    /**
     * Starts the camera for the current slot and keeps the returned PicResult in that slot's field
     * for onActivityResult. An index outside 0 to 3 uses picTake1 but stores the result in no
     * field.
     */
    private fun takePhoto() {
        activity?.apply {
            val code = when (currentPicIndex) {
                0 -> picTake1
                1 -> picTake2
                2 -> picTake3
                3 -> picTake4
                else -> picTake1
            }
            val result = takePhotoRequestPermissionInFragment(
                this as BaseActivity,
                this@SetVinFragment,
                code,
                1,
                RxPermissions(this)
            )
            when (currentPicIndex) {
                0 -> {
                    frontPicResult = result
                }
                1 -> {
                    backPicResult = result
                }
                2 -> {
                    licensePicResult = result
                }
                3 -> {
                    invoicePicResult = result
                }
            }
        }
    }

    override fun initObserver() {
        mViewModel.apply {
            // A non-null bind result is saved as user info, the bind flag is set to 1, and
            // SetInfoEvent(3) and BindChangeEvent are posted. A null result is ignored.
            getBindVinResult().observe(this@SetVinFragment, Observer {
                it?.let {
                    saveUserInfo(it)
                    MainApplication.setBindVin(1)
                    EventBus.getDefault().post(SetInfoEvent(3))
                    EventBus.getDefault().post(BindChangeEvent())
                }
            })
            // A null upload result changes nothing: the slot keeps its empty id and the card keeps
            // its old image.
            getGetUploadResult().observe(this@SetVinFragment, object : Observer<UploadResult> {
                override fun onChanged(t: UploadResult?) {
                    t?.let {
                        // The id goes to the slot the upload was started for, even if another
                        // card was tapped before the upload returned.
                        mPicIdList[mCurrentImageIndex] = t.id
                        // The map key is slot + 1, so slot 0 shows mImageMap[1] on ivCard1. A null
                        // bitmap, such as a failed decode, leaves the card image unchanged even
                        // though the id is stored.
                        when (mCurrentImageIndex) {
                            0 -> {
                                mImageMap[1]?.let { ivCard1.setImageBitmap(it) }
                            }
                            1 -> {
                                mImageMap[2]?.let { ivCard2.setImageBitmap(it) }
                            }
                            2 -> {
                                mImageMap[3]?.let { ivCard3.setImageBitmap(it) }
                            }
                            3 -> {
                                mImageMap[4]?.let { ivCard4.setImageBitmap(it) }
                            }
                            else -> {}
                        }
                    }
                }

            })
        }
    }


    override fun initClicks() {
        btnNext.clicksThrottleFirst().`as`(autoDisposable(scopeProvider)).subscribe {
            // This checks only that the number is non-empty, not its length. The id checks stop at
            // the first empty slot in order, and both identity card slots share one message.
            if (etVin.text!!.isEmpty()) {
                toast("请输入17位车架号")
                return@subscribe
            }else if (mPicIdList[0] == "") {
                toast("请上传身份证")
                return@subscribe
            } else if (mPicIdList[1] == "") {
                toast("请上传身份证")
                return@subscribe
            } else if (mPicIdList[2] == "") {
                toast("请上传行驶证")
                return@subscribe
            } else if (mPicIdList[3] == "") {
                toast("请上传购车发票")
                return@subscribe
            }
            // The number is upper-cased with the default locale before sending, and the second
            // argument is always null here.
            mViewModel.bindVin(etVin.text.toString().toUpperCase(Locale.getDefault()), null, mPicIdList[0],
                mPicIdList[1], mPicIdList[2], mPicIdList[3])
        }
        // Opens the scanner at once when the camera permission is already granted; otherwise it
        // either points to settings or asks first.
        ivScan.clicksThrottleFirst().`as`(autoDisposable(scopeProvider))
            .subscribe {
                activity?.apply {
                    //check and request camera permission
                    if (PermissionChecker.checkSelfPermission(
                            this,
                            Manifest.permission.CAMERA
                        ) != PermissionChecker.PERMISSION_GRANTED
                    ) {
                        val sharedPreference = SPCameraUtils.getInstance(this)
                        // cameraRationale is the answer recorded on the previous request; true
                        // then but false now means the user declined with "don't ask again", so
                        // only a pointer to settings is left.
                        if (sharedPreference.cameraRationale
                            && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)
                        ) {
                            val dialog = AlertDialog.Builder(this)
                                .setMessage("请在设置中开启相机权限，以正常使用拍照功能")
                                .setPositiveButton(
                                    "确定"
                                ) { dialog, _ -> dialog.dismiss() }
                                .setCancelable(false)
                                .create()
                            dialog.show()
                        } else {
                            // Stores whether a rationale is due now so the next tap can recognise
                            // a permanent denial. On a very first request this stores false.
                            SPCameraUtils.getInstance(this).putCameraRationale(
                                ActivityCompat.shouldShowRequestPermissionRationale(
                                    this,
                                    Manifest.permission.CAMERA
                                )
                            )
                            // Below Android M the permission is granted at install time, so the
                            // scanner opens directly.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                if (activity != null)
                                    RxPermissions(activity!!)
                                        .request(Manifest.permission.CAMERA)
                                        .`as`(autoDisposable(scopeProvider))
                                        .subscribe { granted ->
                                            Log.e("granted", granted.toString())
                                            // A denial is only logged; the user has to tap again
                                            // to retry.
                                            if (granted) {
                                                startActivity<ScanActivity>()
                                            }
                                        }
                            } else {
                                startActivity<ScanActivity>()
                            }
                        }
                    } else {
                        startActivity<ScanActivity>()
                    }
                }

            }
        // Each card sets its slot before showing the chooser, because the chooser callbacks and
        // the later upload both read currentPicIndex.
        ivCard1.clicksThrottleFirst().`as`(autoDisposable(scopeProvider))
            .subscribe {
                currentPicIndex = 0
                activity?.apply {
                    mChoosePicDialogFragment.show(
                        supportFragmentManager,
                        "pic"
                    )
                }

            }
        ivCard2.clicksThrottleFirst().`as`(autoDisposable(scopeProvider))
            .subscribe {
                currentPicIndex = 1
                activity?.apply {
                    mChoosePicDialogFragment.show(
                        supportFragmentManager,
                        "pic"
                    )
                }
            }
        ivCard3.clicksThrottleFirst().`as`(autoDisposable(scopeProvider))
            .subscribe {
                currentPicIndex = 2
                activity?.apply {
                    mChoosePicDialogFragment.show(
                        supportFragmentManager,
                        "pic"
                    )
                }
            }
        ivCard4.clicksThrottleFirst().`as`(autoDisposable(scopeProvider))
            .subscribe {
                currentPicIndex = 3
                activity?.apply {
                    mChoosePicDialogFragment.show(
                        supportFragmentManager,
                        "pic"
                    )
                }
            }
        // Clearing the text makes the watcher hide this icon and reset the counter to 0.
        ivDeleteVin.clicksThrottleFirst().`as`(autoDisposable(scopeProvider))
            .subscribe {
                etVin.setText("")
            }
    }

    /**
     * Anything but RESULT_OK is ignored, so a cancelled camera or gallery leaves the slot as it
     * was. Take codes read the file kept by takePhoto, and select codes read the content URI from
     * the intent. Each branch stores the bitmap under key 1 to 4 before uploading, and the card
     * shows it only after the upload observer receives an id.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                picTake1 -> {
                    frontPicResult?.file?.let {
                        val bitmap = decodeImageFile565(it.absolutePath)
                        mImageMap[1] = bitmap
                        uploadFile(it)
                    }
                }
                picSelect1 -> {
                    data?.data?.let {
                        // When checkedAndroid_Q reports true, the image is read through a file
                        // descriptor; otherwise its path is looked up in MediaStore.
                        if (SdkVersionUtils.checkedAndroid_Q()) {
                            handleUpAndroidQ(it, 1)
                        } else {
                            handleDownAndroidQ(it, 1)
                        }
                    }
                }
                picTake2 -> {
                    backPicResult?.file?.let {
                        val bitmap = decodeImageFile565(it.absolutePath)
                        mImageMap[2] = bitmap
                        uploadFile(it)
                    }
                }
                picSelect2 -> {
                    data?.data?.let {
                        if (SdkVersionUtils.checkedAndroid_Q()) {
                            handleUpAndroidQ(it, 2)
                        } else {
                            handleDownAndroidQ(it, 2)
                        }
                    }
                }
                picTake3 -> {
                    licensePicResult?.file?.let {
                        val bitmap = decodeImageFile565(it.absolutePath)
                        mImageMap[3] = bitmap
                        uploadFile(it)
                    }
                }
                picSelect3 -> {
                    data?.data?.let {
                        if (SdkVersionUtils.checkedAndroid_Q()) {
                            handleUpAndroidQ(it, 3)
                        } else {
                            handleDownAndroidQ(it, 3)
                        }
                    }
                }
                picTake4 -> {
                    invoicePicResult?.file?.let {
                        val bitmap = decodeImageFile565(it.absolutePath)
                        mImageMap[4] = bitmap
                        uploadFile(it)
                    }
                }
                picSelect4 -> {
                    data?.data?.let {
                        if (SdkVersionUtils.checkedAndroid_Q()) {
                            handleUpAndroidQ(it, 4)
                        } else {
                            handleDownAndroidQ(it, 4)
                        }
                    }
                }
            }
        }
    }

    /**
     * 降低图片占用的内存
     */
    private fun decodeByteArray565(buffer: ByteArray): Bitmap? {
        // RGB_565 uses 2 bytes per pixel against 4 for the default ARGB_8888, which halves the
        // bitmap's memory and drops alpha. No downsampling is set, so full resolution is kept. The
        // result is null if the bytes do not decode.
        val opts: BitmapFactory.Options = BitmapFactory.Options()
        opts.inPreferredConfig = Bitmap.Config.RGB_565
        return BitmapFactory.decodeByteArray(buffer, 0, buffer.size, opts)
    }

    /**
     * Same RGB_565 decode, for a file path; the result is null when the file is missing or is not
     * an image.
     */
    private fun decodeImageFile565(path: String): Bitmap? {
        val opts: BitmapFactory.Options = BitmapFactory.Options()
        opts.inPreferredConfig = Bitmap.Config.RGB_565
        return BitmapFactory.decodeFile(path, opts)
    }


    /**
     * android Q上调用相册后进此方法获取文件的流
     * 获取uri 文件的流，并上传
     */
    private fun handleUpAndroidQ(uri: Uri, index: Int) {
        // Reads the whole image into memory once and uses the same bytes for the preview bitmap
        // and the upload. A null descriptor is turned into an exception so it reaches the same
        // catch as read errors. That catch only prints the trace, so no upload happens for the
        // slot.
        context?.apply {
            var pfd: ParcelFileDescriptor? = null
            try {
                pfd = this.contentResolver.openFileDescriptor(uri, "r")
                pfd?.let {
                    val fileDescriptor = it.fileDescriptor
                    val bytes = FileInputStream(fileDescriptor).readBytes()
                    val bitmap = decodeByteArray565(bytes)
                    mImageMap[index] = bitmap
                    uploadFileByStream(bytes, uri)
                } ?: throw NullPointerException()

            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                // Runs on success and failure alike, including when pfd stayed null.
                PictureFileUtils.close(pfd)
            }

        }
    }


    /**
     * 通过查询文件路径读取相册图片，并上传
     */
    private fun handleDownAndroidQ(uri: Uri, index: Int) {
        val filePathColumn = arrayOf(MediaStore.Images.Media.DATA)
        val cursor = activity?.contentResolver?.query(uri, filePathColumn, null, null, null)
        // Nothing is decoded or uploaded unless the cursor exists, has a first row and contains
        // the DATA column.
        if (cursor != null && cursor.moveToFirst() && cursor.getColumnIndex(filePathColumn[0]) >= 0) {
            val columnIndex = cursor.getColumnIndex(filePathColumn[0])
            val picturePath = cursor.getString(columnIndex)
            val file = File(picturePath)
            val bitmap = decodeImageFile565(file.absolutePath)
            mImageMap[index] = bitmap
            uploadFile(file)
        }
        // Closes the cursor on every path where the query returned one.
        cursor?.close()
    }

    /** The slot of the latest upload, set when it starts; the upload observer files its id there. */
    private var mCurrentImageIndex = -1

    /**
     * Holds one id per slot, 0 to 3. An empty string means the slot has no upload yet, which is
     * what the next-button checks test.
     */
    private val mPicIdList = mutableListOf("", "", "", "")
    /**
     * Looked up from the kodein container defined at the end of this class.
     */
    private val mViewModel: SetVinViewModel by instance()
    /**
     * One dialog instance is reused by all four cards.
     */
    private val mChoosePicDialogFragment = ChoosePicDialogFragment()
    /**
     * -1 until a card is tapped; the code lookups fall back to slot 1 and an upload takes it as
     * its slot, so a card must set this before the dialog opens.
     */
    private var currentPicIndex = -1

    /*图片选择requestCode，index表示是包含多个相机或相册时，区分是调用的哪一个拍照或相册 */
    private val picSelect1 = 101
    /**
     * Each take code is the select code times ten plus the slot number, for example 101 * 10 + 1 =
     * 1011 and 104 * 10 + 4 = 1044. This keeps all eight codes distinct, so onActivityResult can
     * tell both the source and the slot apart.
     */
    private val picTake1 = 101 * 10 + 1
    private val picSelect2 = 102
    private val picTake2 = 102 * 10 + 2
    private val picSelect3 = 103
    private val picTake3 = 103 * 10 + 3
    private val picSelect4 = 104
    private val picTake4 = 104 * 10 + 4


    /**
     * Keyed 1 to 4, one above the slot index, so the upload observer reads
     * mImageMap[mCurrentImageIndex + 1].
     */
    private val mImageMap: MutableMap<Int, Bitmap?> = mutableMapOf()




    /**
     * Claims the current slot for this upload, then sends the file as a multipart request. The
     * filename is the current time in milliseconds plus .jpg, and the temporary name is a random
     * UUID plus 123.jpg. For example, a 2048-byte file is signed over
     * content_length=2048&file_tmp_name=<uuid>123.jpg&filename=<millis>.jpg&key=...&version=1.0.0.
     */
    private fun uploadFile(file: File) {
        mCurrentImageIndex = currentPicIndex
        val requestFile = RequestBody.create(MediaType.parse("application/octet-stream"), file)
        val name = System.currentTimeMillis().toString() + ".jpg"
        val content = MultipartBody.Part.createFormData("content", name, requestFile)
        val uuid = UUID.randomUUID()
        val size = RequestBody.create(MediaType.parse("text/plain"), file.length().toString())
        val filename = RequestBody.create(MediaType.parse("text/plain"), name)
        val tmp_name =
            RequestBody.create(MediaType.parse("text/plain"), "${uuid}123.jpg")
        // getSign gets the same UUID that is sent as the request id. The signed string repeats the
        // size, tmp name, filename, key and version parts, so a change to any of them must be made
        // in both places.
        val sign = RequestInterceptor.getSign(
            "content_length=${file.length().toString()}" +
                    "&file_tmp_name=${uuid}123.jpg" +
                    "&filename=${name}" +
                    "&key=${sp.getString("login.key")}&version=1.0.0", uuid.toString()
        )
        val key =
            RequestBody.create(MediaType.parse("text/plain"), sp.getString("login.key"))
        val signs =
            RequestBody.create(
                MediaType.parse("text/plain"),
                sign
            )
        val version =
            RequestBody.create(MediaType.parse("text/plain"), "1.0.0")
        val requestId = RequestBody.create(MediaType.parse("text/plain"), uuid.toString())
        mViewModel.uploadFile(
            key,
            signs,
            version,
            requestId,
            filename,
            tmp_name,
            size,
            content
        )
    }

    /**
     * Byte-array counterpart of uploadFile. The size part and content_length use the array length,
     * and every other part and the signed string must stay identical to uploadFile.
     */
    private fun uploadFileByStream(byte: ByteArray, uri: Uri) {
        mCurrentImageIndex = currentPicIndex
        val requestFile = RequestBody.create(MediaType.parse("application/octet-stream"), byte)
        val name = System.currentTimeMillis().toString() + ".jpg"
        val content = MultipartBody.Part.createFormData("content", name, requestFile)
        val uuid = UUID.randomUUID()
        val size = RequestBody.create(MediaType.parse("text/plain"), byte.size.toString())
        val filename = RequestBody.create(MediaType.parse("text/plain"), name)
        val tmp_name =
            RequestBody.create(MediaType.parse("text/plain"), "${uuid}123.jpg")
        val sign = RequestInterceptor.getSign(
            "content_length=${byte.size.toString()}" +
                    "&file_tmp_name=${uuid}123.jpg" +
                    "&filename=${name}" +
                    "&key=${sp.getString("login.key")}&version=1.0.0", uuid.toString()
        )
        val key =
            RequestBody.create(MediaType.parse("text/plain"), sp.getString("login.key"))
        val signs =
            RequestBody.create(
                MediaType.parse("text/plain"),
                sign
            )
        val version =
            RequestBody.create(MediaType.parse("text/plain"), "1.0.0")
        val requestId = RequestBody.create(MediaType.parse("text/plain"), uuid.toString())
        mViewModel.uploadFile(
            key,
            signs,
            version,
            requestId,
            filename,
            tmp_name,
            size,
            content
        )
    }

    /**
     * Runs on the main thread because it writes to etVin, and a null result is ignored. Events
     * arrive only while the fragment is registered, from initView until onDestroyView.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onScanResult(event: ScanResultEvent) {
        if (event.result != null)
            etVin.setText(event.result)
    }

    companion object {
        /**
         * The type is passed straight to the constructor; the default 0 leaves the number field
         * empty.
         */
        fun getInstance(type: Int = 0) = SetVinFragment(type)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with the guarded register in initView, so a recreated view can register again
        // without error.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    override val layoutId: Int = R.layout.fragment_bind_vin

    /**
     * Extends the parent container with setVinKodeinModule, and mViewModel is resolved from the
     * result.
     */
    override val kodein: Kodein = Kodein.lazy {
        extend(parentKodein)
        import(setVinKodeinModule)
    }


}
