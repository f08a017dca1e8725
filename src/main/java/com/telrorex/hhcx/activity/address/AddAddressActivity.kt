package com.telrorex.hhcx.activity.address

import android.app.Activity
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jaeger.library.StatusBarUtil
import com.telrorex.hhcx.R
import com.telrorex.hhcx.base.BaseActivity
import com.telrorex.hhcx.http.api.MyRetrofit
import com.telrorex.hhcx.http.api.observer.BaseResponseObserver
import com.telrorex.hhcx.model.BaseResponse
import com.telrorex.hhcx.model.address.AddressInfo
import com.telrorex.hhcx.model.address.ProvinceBean
import com.telrorex.hhcx.utils.AddressAreaUtils
import com.telrorex.hhcx.utils.GetJsonDataUtil
import com.telrorex.hhcx.utils.ToastUtil
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_add_address.*

/**
 * Adds an address ("title" = 新增地址) or edits / deletes the one passed as "m_data" (AddressInfo).
 * The area is picked province → city → area from assets/city.json; answers RESULT_OK after a
 * save or a delete.
 */
class AddAddressActivity : BaseActivity() {
    private var mAddress: AddressInfo? = null
    private var mAreaId = ""

    override fun getContentResId(): Int = R.layout.activity_add_address

    override fun initView() {
        back_iv.setOnClickListener { finish() }
        setToolBar()
        StatusBarUtil.setLightMode(mContext)
        title_tv.text = intent.getStringExtra("title") ?: "新增地址"
        mAddress = intent.getParcelableExtra("m_data")
        mAddress?.let {
            name_et.setText(it.realname)
            phone_et.setText(it.mobile)
            address_et.setText(it.address)
            mAreaId = it.area_id ?: ""
            area.text = AddressAreaUtils.getArea(mContext, mAreaId)
            default_sw.isChecked = it.is_default == "1"
        }
        del.visibility = if (mAddress == null) View.GONE else View.VISIBLE
        area.setOnClickListener { pickArea() }
        area_select.setOnClickListener { pickArea() }
        save.setOnClickListener { save() }
        del.setOnClickListener {
            AlertDialog.Builder(mContext).setMessage("确定删除该地址吗？")
                .setPositiveButton(R.string.confirm) { _, _ ->
                    request(MyRetrofit.retrofit!!.deleteAddress(mAddress?.user_address_id), "已删除")
                }
                .setNegativeButton(R.string.cancel, null)
                .show()
        }
    }

    private fun save() {
        val name = name_et.text?.toString()?.trim() ?: ""
        val phone = phone_et.text?.toString()?.trim() ?: ""
        val detail = address_et.text?.toString()?.trim() ?: ""
        when {
            name.isEmpty() -> ToastUtil.showShort("请输入收货人")
            phone.isEmpty() -> ToastUtil.showShort("请输入手机号")
            mAreaId.isEmpty() -> ToastUtil.showShort("请选择所在地区")
            detail.isEmpty() -> ToastUtil.showShort("请输入详细地址")
            else -> {
                val isDefault = if (default_sw.isChecked) "1" else "0"
                val address = mAddress
                if (address == null) {
                    request(MyRetrofit.retrofit!!.addAddress(mAreaId, name, detail, phone, isDefault), "已保存")
                } else {
                    request(MyRetrofit.retrofit!!.editAddress(address.user_address_id ?: "", mAreaId, name, detail, phone, isDefault), "已保存")
                }
            }
        }
    }

    private fun request(call: Observable<BaseResponse<Any>>, done: String) {
        showProDialog()
        call.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe(object : BaseResponseObserver<Any>() {
                override fun onSuccess(resBean: BaseResponse<Any>?) {
                    dismissProDialog()
                    when (resBean?.code) {
                        SUCCESS_RESPONSE -> {
                            ToastUtil.showShort(done)
                            setResult(Activity.RESULT_OK)
                            finish()
                        }
                        TOKEN_RESPONSE -> Login()
                        else -> ToastUtil.showLong(resBean?.msg)
                    }
                }

                override fun onFailure(e: Throwable?) {
                    error(e)
                }
            })
    }

    /** Three lists in a row: province, then its cities, then the city's areas. */
    private fun pickArea() {
        val json = GetJsonDataUtil().getJson(mContext, "city.json")
        val provinces: List<ProvinceBean> = try {
            Gson().fromJson(json, object : TypeToken<List<ProvinceBean>>() {}.type) ?: listOf()
        } catch (e: Exception) {
            listOf()
        }
        if (provinces.isEmpty()) {
            ToastUtil.showShort("没有可选的地区")
            return
        }
        choose("选择省份", provinces.map { it.name ?: "" }) { p ->
            val province = provinces[p]
            choose("选择城市", province.cityList.map { it.name ?: "" }) { c ->
                val city = province.cityList[c]
                choose("选择区县", city.area.map { it.name ?: "" }) { a ->
                    val item = city.area[a]
                    mAreaId = item.id
                    area.text = "${province.name}\r${city.name}\r${item.name}"
                }
            }
        }
    }

    private fun choose(title: String, names: List<String>, onChosen: (Int) -> Unit) {
        if (names.isEmpty()) return
        AlertDialog.Builder(mContext).setTitle(title)
            .setItems(names.toTypedArray()) { _, which -> onChosen(which) }
            .show()
    }
}
