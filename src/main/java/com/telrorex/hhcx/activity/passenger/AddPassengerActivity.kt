/*
 * Shows a form for one passenger's identity paper and sends it to the presenter either to add a
 * passenger or to activate a card bound to that passenger. The paper type picker sets mType ("1"
 * to "5") and shows one of layout0, layout1, layout2 or layout4. The date pickers, the country
 * picker results and the typed fields fill the views of that layout. On the complete button,
 * checkItem validates the form. Then either activeCard or addPassenger copies the views into a
 * string map, turns it into JSON with Gson and hands it to the presenter, which answers through
 * addSuccess, activeSuccess or deleteSuccess. When a saved record arrives in the intent,
 * initPassenger fills the form and, unless card info is present, locks it for viewing and offers
 * deletion.
 */
package com.telrorex.hhcx.activity.passenger

import android.app.Activity
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.app.DatePickerDialog.OnDateSetListener
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.ArrayAdapter
import com.google.gson.Gson
import com.telrorex.hhcx.R
import com.telrorex.hhcx.base.BaseMvpActivity
import com.telrorex.hhcx.model.CountryInfo
import com.telrorex.hhcx.model.card.VipCardInfo
import com.telrorex.hhcx.model.user.CertificateInfo
import com.telrorex.hhcx.utils.IdCardUtils
import com.telrorex.hhcx.utils.QuickClickUtils
import com.telrorex.hhcx.utils.ToastUtil
import com.telrorex.hhcx.utils.isLetterOrChinese
import com.jaeger.library.StatusBarUtil
import kotlinx.android.synthetic.main.activity_add_passenger.*
import org.greenrobot.eventbus.EventBus
import java.util.Calendar

class AddPassengerActivity : BaseMvpActivity<AddPassengerContract.View, AddPassengerPresenter>(), AddPassengerContract.View {
    /**
     * 当前的证件类型
     */
    var mType = "1"
    /**
     * Created and attached in initView; every request goes through it with a safe call, so nothing
     * is sent if it was never set.
     */
    private var mPresenter: AddPassengerPresenter? = null
    /**
     * mYear, mMonth and mDay hold today's date, read once in initView, and every date picker opens
     * on it; mMonth is zero-based as Calendar gives it.
     */
    private var mYear: Int = 0
    private var mMonth: Int = 0
    private var mDay: Int = 0
    var mCountry: CountryInfo? = null
    /**
     * The nationality picked for a passport (types "2" and "5") and the issue place picked for
     * type "3"; neither is the country of the other paper types.
     */
    var mNationality: CountryInfo? = null
    /**
     * When a saved type "3" record is loaded, this is rebuilt from the stored issue area name
     * only, with no three-letter code.
     */
    var mIssueArea: CountryInfo? = null
    /**
     * 卡片信息
     */
    var mCardInfo: VipCardInfo? = null

    /**
     * 编辑证件信息
     */
    var mCerInfo: CertificateInfo? = null

    /**
     * Order matters here: mCardInfo and mCerInfo are read and mCountry gets its default before
     * initPassenger runs as the last step, because initPassenger overwrites mCountry and checks
     * mCardInfo to decide between view mode and editing.
     */
    override fun initView() {
        title_tv.text = intent.getStringExtra("title") ?: "添加证件"
        // The title text selects the mode: the same comparison on the complete button decides
        // between activeCard and addPassenger, so changing this string must change both places.
        if (title_tv.text.toString() == "绑定乘机人") {
            mCardInfo = intent.getParcelableExtra("m_date")
        }
        // A saved record under this key turns the screen into a viewer or a prefilled form in
        // initPassenger.
        if (intent.hasExtra("m_data")) {
            mCerInfo = intent.getParcelableExtra("m_data")
        }
        back_iv.setOnClickListener { finish() }
        setToolBar()
        StatusBarUtil.setLightMode(mContext)
        mPresenter = AddPassengerPresenter()
        mPresenter?.attachView(this)
        // China is the default country. It is replaced by the saved record in initPassenger; a
        // passport sends the nationality picked for it instead.
        mCountry = CountryInfo(three_code = "CHN", chinese_name = "中国大陆")
        //设置性别
        val genderStr = arrayOf("男", "女")
        // The picked index maps to "男" or "女", and addPassenger and activeCard turn these two
        // labels back into "1" and "2".
        val genderAdapter = ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, genderStr)
        gender.setOnClickListener {
            val dialog = AlertDialog.Builder(this)
            dialog.setAdapter(genderAdapter) { _, i ->
                gender.text = genderStr[i]
            }
            dialog.show()
        }
        //选择日期
        val calendar = Calendar.getInstance()
        // Calendar months run 0 to 11, the same as DatePickerDialog expects, and getDateStr adds
        // one when formatting.
        mYear = calendar.get(Calendar.YEAR)
        mMonth = calendar.get(Calendar.MONTH)
        mDay = calendar.get(Calendar.DAY_OF_MONTH)
        birthday.setOnClickListener {
            val dialog = DatePickerDialog(mContext, OnDateSetListener { _, year, month, day -> birthday.text = getDateStr(year, month, day) }, mYear, mMonth, mDay)
            dialog.show()
        }
        // Fills the birthday only when the ID number reaches exactly 18 characters and IdCardUtils
        // reports 0; characters 6 to 13 are split into year, month and day, so a run of "19900115"
        // at those places gives "1990-01-15". Any other length leaves the birthday as it was. The
        // watcher also fires on setText, so loading a saved ID replaces the saved birthday when
        // the ID passes the check.
        type0_2.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
            override fun afterTextChanged(editable: Editable) {
                if (editable.length == 18) {
                    val id = editable.toString()
                    val idCard = IdCardUtils(id)
                    val result = idCard.isCorrect()
                    if (result == 0) {
                        //校验成功
                        birthday.text = StringBuilder().append(id.substring(6, 10)).append("-").append(id.substring(10, 12)).append("-").append(id.substring(12, 14))
                    }
                }
            }
        })
        // Relies on R.array.paper_type listing the five types in the order used below, where index
        // i means mType i+1; initPassenger reads the same array by the same indices.
        val paperType = resources.getStringArray(R.array.paper_type)
        val adapter = ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, paperType)
        paper.setOnClickListener {
            val builder = AlertDialog.Builder(this)
            builder.setAdapter(adapter) { _, i ->
                paper.text = paperType[i]
                // Types "1" and "4" share layout0, so both use the same ID number and expiry
                // views. Fields in the hidden layouts keep their text, but only the views of the
                // current mType are checked and sent. An index past 4 changes the label but leaves
                // mType and the layouts as they were.
                when (i) {
                    0 -> {
                        mType = "1"
                        layout0.visibility = View.VISIBLE
                        layout1.visibility = View.GONE
                        layout2.visibility = View.GONE
                        layout4.visibility = View.GONE
                    }
                    1 -> {
                        mType = "2"
                        layout0.visibility = View.GONE
                        layout1.visibility = View.VISIBLE
                        layout2.visibility = View.GONE
                        layout4.visibility = View.GONE
                    }
                    2 -> {
                        mType = "3"
                        layout0.visibility = View.GONE
                        layout1.visibility = View.GONE
                        layout2.visibility = View.VISIBLE
                        layout4.visibility = View.GONE
                    }
                    3 -> {
                        mType = "4"
                        layout0.visibility = View.VISIBLE
                        layout1.visibility = View.GONE
                        layout2.visibility = View.GONE
                        layout4.visibility = View.GONE
                    }
                    4 -> {
                        mType = "5"
                        layout0.visibility = View.GONE
                        layout1.visibility = View.GONE
                        layout2.visibility = View.GONE
                        layout4.visibility = View.VISIBLE
                    }
                }
            }
            builder.show()
        }
        //选择日期
        type0_3.setOnClickListener {
            val dialog = DatePickerDialog(mContext, OnDateSetListener { _, year, month, day ->
                type0_3.text = getDateStr(year, month, day)
            }, mYear, mMonth, mDay)
            dialog.show()
        }
        //选择日期
        type1_2.setOnClickListener {
            val dialog = DatePickerDialog(mContext, OnDateSetListener { _, year, month, day ->
                type1_2.text = getDateStr(year, month, day)
            }, mYear, mMonth, mDay)
            dialog.show()
        }
        //选择日期
        type1_3.setOnClickListener {
            val dialog = DatePickerDialog(mContext, OnDateSetListener { _, year, month, day ->
                type1_3.text = getDateStr(year, month, day)
            }, mYear, mMonth, mDay)
            dialog.show()
        }
        //选择国籍
        type1_4.setOnClickListener { startActivityForResult(Intent(mContext, CountryPickActivity::class.java), 100) }
        //选择日期
        type2_2.setOnClickListener {
            val dialog = DatePickerDialog(mContext, OnDateSetListener { _, year, month, day ->
                type2_2.text = getDateStr(year, month, day)
            }, mYear, mMonth, mDay)
            dialog.show()
        }
        //选择日期
        type2_4.setOnClickListener {
            val dialog = DatePickerDialog(mContext, OnDateSetListener { _, year, month, day ->
                type2_4.text = getDateStr(year, month, day)
            }, mYear, mMonth, mDay)
            dialog.show()
        }
        //签注类型
        val endorsementStr = arrayOf("个人旅游", "团队旅游", "商务旅游", "探亲", "逗留", "其他")
        val endorsementAdapter = ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, endorsementStr)
        // The chosen label itself, not its index, is what gets sent as issue_type for type "3".
        type2_3.setOnClickListener {
            val dialog = AlertDialog.Builder(this)
            dialog.setAdapter(endorsementAdapter) { _, i ->
                type2_3.text = endorsementStr[i]
            }
            dialog.show()
        }
        //选择签发地
        type2_5.setOnClickListener { startActivityForResult(Intent(mContext, CountryPickActivity::class.java), 101) }
        //选择日期
        type4_4.setOnClickListener {
            val dialog = DatePickerDialog(mContext, OnDateSetListener { _, year, month, day ->
                type4_4.text = getDateStr(year, month, day)
            }, mYear, mMonth, mDay)
            dialog.show()
        }
        //选择国籍
        type4_5.setOnClickListener { startActivityForResult(Intent(mContext, CountryPickActivity::class.java), 102) }

        //选择电话区号
        val placeStr = resources.getStringArray(R.array.phone_place_list)
        val placeAdapter = ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, placeStr)
        // The label keeps its "+" here; checkItem compares it with "+86", and the builders strip
        // the "+" before sending.
        phone_place.setOnClickListener {
            val dialog = AlertDialog.Builder(this)
            dialog.setAdapter(placeAdapter) { _, i ->
                phone_place.text = placeStr[i]
            }
            dialog.show()
        }
        // Runs the quick-click guard first, then validation, then one of the two requests chosen
        // by the title.
        complete.setOnClickListener {
            if (QuickClickUtils.isFastClick()) {
                return@setOnClickListener
            }
            if (checkItem()) {
                if (title_tv.text.toString() == "绑定乘机人") {
                    activeCard()
                } else {
                    addPassenger()
                }
            }
        }
        initPassenger()
    }

    /**
     * 将日期格式化为 yyyy-MM-dd
     */
    private fun getDateStr(year: Int, month: Int, day: Int): String {
        // Pads the month and the day to two digits. For example, month 8 and day 3 give the suffix
        // "-09-03", month 10 and day 25 give "-11-25", and month 11 and day 4 give "-12-04"
        // through the last branch, where only the day is padded.
        val dateStr = if (day < 10 && month + 1 < 10) {
            StringBuilder().append(year).append("-0").append(month + 1).append("-0").append(day)
        } else if (day >= 10) {
            if (month + 1 < 10) {
                StringBuilder().append(year).append("-0").append(month + 1).append("-").append(day)
            } else {
                StringBuilder().append(year).append("-").append(month + 1).append("-").append(day)
            }
        } else {
            StringBuilder().append(year).append("-").append(month + 1).append("-0").append(day)
        }
        return dateStr.toString()
    }

    /**
     * Request codes 100 and 102 come from the nationality pickers of types "2" and "5", and 101
     * from the issue place picker of type "3". Each label shows the Chinese name and the
     * three-letter code, separated by "\r".
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The result code is not checked: any returned intent is read, and a back press with no
        // data leaves the fields alone.
        if (data != null) {
            when (requestCode) {
                100 -> {
                    // Both nationality requests write to mNationality, so the last pick of either is
                    // what a passport sends as its country.
                    mNationality = data.getParcelableExtra("m_data")
                    type1_4.text = StringBuilder().append(mNationality?.chinese_name).append("\r").append(mNationality?.three_code)
                }
                // Only mIssueArea's Chinese name is sent later, so the code shown in the label
                // never reaches the request.
                101 -> {
                    mIssueArea = data.getParcelableExtra("m_data")
                    type2_5.text = StringBuilder().append(mIssueArea?.chinese_name).append("\r").append(mIssueArea?.three_code)
                }
                102 -> {
                    mNationality = data.getParcelableExtra("m_data")
                    type4_5.text = StringBuilder().append(mNationality?.chinese_name).append("\r").append(mNationality?.three_code)
                }
            }
        }
    }

    /**
     * 校验数据
     */
    private fun checkItem(): Boolean {
        // Checks run in a fixed order: the name, then the fields of the current paper type, then
        // the phone. The first failure shows a toast and returns false, so the user sees one
        // problem at a time.
        if (name.text.isNullOrEmpty()) {
            ToastUtil.showShort("请填写姓名")
            return false
        }
        if (!name.text.toString().isLetterOrChinese()) {
            ToastUtil.showShort("姓名须是汉字或字母")
            return false
        }
        // A type outside "1" to "5", which initPassenger can set from a saved record, skips
        // straight to the phone check.
        when (mType) {
            "1", "4" -> {
                if (type0_2.text.isNullOrEmpty()) {
                    ToastUtil.showShort("请填写证件号")
                    return false
                }
                // Both type "1" and type "4" must pass the same 18-character ID check, where 0
                // means valid.
                val idCard = IdCardUtils(type0_2.text.toString())
                //校验身份证
                if (idCard.isCorrect() != 0) {
                    ToastUtil.showShort("身份证号格式不符，请输入正确的身份证号")
                    return false
                }
                if (type0_3.text.isNullOrEmpty()) {
                    ToastUtil.showShort("请选择证件截止日期")
                    return false
                }
            }
            "2" -> {
                if (type1_1.text.isNullOrEmpty()) {
                    ToastUtil.showShort("请填写护照号")
                    return false
                }
                if (type1_2.text.isNullOrEmpty()) {
                    ToastUtil.showShort("请选择证件截止日期")
                    return false
                }
                if (type1_3.text.isNullOrEmpty()) {
                    ToastUtil.showShort("请选择签发日期")
                    return false
                }
                // This checks the label, not mNationality: a loaded record fills the label with
                // its country, so it passes while mNationality is still null, and the request then
                // falls back to mCountry.
                if (type1_4.text.isNullOrEmpty()) {
                    ToastUtil.showShort("请选择国籍")
                    return false
                }
            }
            "3" -> {
                if (type2_1.text.isNullOrEmpty()) {
                    ToastUtil.showShort("请填写证件号")
                    return false
                }
                if (type2_2.text.isNullOrEmpty()) {
                    ToastUtil.showShort("请选择证件截止日期")
                    return false
                }
                if (type2_4.text.isNullOrEmpty()) {
                    ToastUtil.showShort("请选择签发日期")
                    return false
                }
                if (type2_3.text.isNullOrEmpty()) {
                    ToastUtil.showShort("请选择签注类型")
                    return false
                }
                if (type2_5.text.isNullOrEmpty()) {
                    ToastUtil.showShort("请选择签发地")
                    return false
                }
            }

            "5" -> {
                if (type4_1.text.isNullOrEmpty()) {
                    ToastUtil.showShort("请填写护照号")
                    return false
                }
                if (type4_2.text.isNullOrEmpty()) {
                    ToastUtil.showShort("请填写护照姓")
                    return false
                }
                if (type4_3.text.isNullOrEmpty()) {
                    ToastUtil.showShort("请填写护照名")
                    return false
                }
                if (type4_4.text.isNullOrEmpty()) {
                    ToastUtil.showShort("请选择证件截止日期")
                    return false
                }
                if (type4_5.text.isNullOrEmpty()) {
                    ToastUtil.showShort("请选择国籍")
                    return false
                }
            }
        }
        // Only "+86" numbers get a format check: they must start with "1" and have 11 digits.
        // Other area codes need only a non-empty field, and taking the first character is safe
        // because an empty field has already returned.
        if (phone_et.text.isNullOrEmpty()) {
            ToastUtil.showShort("请填写手机号")
            return false
        } else {
            //检验手机号
            if (phone_place.text.toString() == "+86") {
                val firstChar = phone_et.text.toString().substring(0, 1)
                if (firstChar != "1" || phone_et.text.toString().length != 11) {
                    ToastUtil.showShort("请输入正确的手机号")
                    return false
                }
            }
        }
        return true
    }

    /**
     * 添加证件号
     */
    private fun addPassenger() {
        // Sends the shared fields for every type and adds type-specific keys only for types "3",
        // "2" and "5"; keys with a null value, such as a missing country, are still placed in the
        // map.
        val paramsMap = HashMap<String, String?>()
        paramsMap["type"] = mType
        paramsMap["realname"] = name.text.toString()
        paramsMap["id_number"] = when (mType) {
            "1" -> type0_2.text.toString()
            "2" -> type1_1.text.toString()
            "3" -> type2_1.text.toString()
            "4" -> type0_2.text.toString()
            "5" -> type4_1.text.toString()
            else -> ""
        }
        // Types "2" and "5" send the picked nationality, or mCountry when none was picked. Types
        // "1", "3" and "4" always send mCountry, which is China for a new passenger or the saved
        // record's country when one was loaded.
        val country = if (mType == "2" || mType == "5") mNationality ?: mCountry else mCountry
        paramsMap["country_code"] = country?.three_code
        paramsMap["country"] = country?.chinese_name
        paramsMap["valid_date"] = when (mType) {
            "1" -> type0_3.text.toString()
            "2" -> type1_2.text.toString()
            "3" -> type2_2.text.toString()
            "4" -> type0_3.text.toString()
            "5" -> type4_4.text.toString()
            else -> ""
        }
        paramsMap["birthday"] = birthday.text.toString()
        // A gender that was never picked is sent as "0" here, while activeCard sends an empty
        // string for the same case.
        paramsMap["sex"] = when (gender.text.toString()) {
            "男" -> "1"
            "女" -> "2"
            else -> "0"
        }
        // For type "3" the issue area is taken from mIssueArea, not from the type2_5 label, which
        // also shows the code.
        if (mType == "3") {
            paramsMap["issue_type"] = type2_3.text.toString()
            paramsMap["issue_area"] = mIssueArea?.chinese_name
            paramsMap["issue_date"] = type2_4.text.toString()
        }
        if (mType == "2") {
            //护照类型
            paramsMap["issue_date"] = type1_3.text.toString()
        }
        if (mType == "5") {
            //护照姓名
            paramsMap["first_given_name"] = type4_2.text.toString()
            paramsMap["first_sur_name"] = type4_3.text.toString()
        }
        paramsMap["contact"] = phone_et.text.toString()
        // "+86" becomes "86"; the saved record's code is given the "+" back in initPassenger.
        paramsMap["contact_country_code"] = phone_place.text.toString().replace("+", "")
        val json = Gson().toJson(paramsMap)
        mPresenter?.addPassenger(json)
    }

    /**
     * 激活卡片（绑定乘机人）
     */
    private fun activeCard() {
        // Builds the same paper fields as addPassenger plus the card's order and card IDs, which
        // are null when no card info came with the intent, and sends them to cardActive instead.
        val paramsMap = HashMap<String, String?>()
        paramsMap["order_id"] = mCardInfo?.order_id
        paramsMap["card_id"] = mCardInfo?.card_id
        paramsMap["mobile_country_code"] = phone_place.text.toString().replace("+", "")
        paramsMap["mobile"] = phone_et.text.toString()
        paramsMap["from_id"] = "1"

        // These paper fields follow the same rules as addPassenger, including the country fallback
        // for types "2" and "5".
        paramsMap["type"] = mType
        paramsMap["realname"] = name.text.toString()
        paramsMap["id_number"] = when (mType) {
            "1" -> type0_2.text.toString()
            "2" -> type1_1.text.toString()
            "3" -> type2_1.text.toString()
            "4" -> type0_2.text.toString()
            "5" -> type4_1.text.toString()
            else -> ""
        }
        val country = if (mType == "2" || mType == "5") mNationality ?: mCountry else mCountry
        paramsMap["country"] = country?.chinese_name
        paramsMap["country_code"] = country?.three_code
        paramsMap["valid_date"] = when (mType) {
            "1" -> type0_3.text.toString()
            "2" -> type1_2.text.toString()
            "3" -> type2_2.text.toString()
            "4" -> type0_3.text.toString()
            "5" -> type4_4.text.toString()
            else -> ""
        }
        paramsMap["birthday"] = birthday.text.toString()
        // An unpicked gender is sent as an empty string, unlike the "0" used by addPassenger.
        paramsMap["sex"] = when (gender.text.toString()) {
            "男" -> "1"
            "女" -> "2"
            else -> ""
        }
        if (mType == "3") {
            paramsMap["issue_type"] = type2_3.text.toString()
            paramsMap["issue_area"] = mIssueArea?.chinese_name
            paramsMap["issue_date"] = type2_4.text.toString()
        }
        if (mType == "2") {
            paramsMap["issue_date"] = type1_3.text.toString()
        }
        if (mType == "5") {
            paramsMap["first_given_name"] = type4_2.text.toString()
            paramsMap["first_sur_name"] = type4_3.text.toString()
        }
        val json = Gson().toJson(paramsMap)
        mPresenter?.cardActive(json)
    }

    /**
     * Sets RESULT_OK so the caller that started this screen for a result knows to reload, then
     * closes.
     */
    override fun addSuccess(it: Any?) {
        ToastUtil.showShort("添加成功")
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun getContentResId() = R.layout.activity_add_passenger

    /**
     * Reached only from the delete button shown in view mode; like adding, it reports RESULT_OK
     * and closes.
     */
    override fun deleteSuccess(it: Any?) {
        ToastUtil.showShort("删除成功")
        setResult(Activity.RESULT_OK)
        finish()
    }

    /**
     * Unlike the other two callbacks, this sets no activity result; listeners learn of it through
     * the "active_success" EventBus string instead.
     */
    override fun activeSuccess(it: Any?) {
        ToastUtil.showShort("激活成功")
        EventBus.getDefault().post("active_success")
        finish()
    }

    private fun initPassenger() {
        // Does nothing for a new passenger. Otherwise it restores mType, mCountry and the shared
        // fields, fills the layout of the saved type, and then locks the form unless card info is
        // present.
        if (mCerInfo != null && mCerInfo?.passengerInfo != null) {
            val cer = mCerInfo?.passengerInfo!!
            // A missing type becomes "", which matches no layout branch here, no validation branch
            // and an empty id_number on sending.
            mType = cer.type ?: ""
            // Replaces the China default, so types "1", "3" and "4" resend the saved country
            // unchanged.
            mCountry = CountryInfo(three_code = cer.country_code, chinese_name = cer.country)
            phone_place.text = "+" + cer.contact_country_code
            name.setText(cer.realname)
            gender.text = when (cer.sex) {
                "1" -> "男"
                "2" -> "女"
                else -> ""
            }
            birthday.text = cer.birthday
            phone_et.setText(cer.contact)
            self_switch.isChecked = cer.is_self == "1"
            when (cer.type) {
                "1" -> {
                    // Index type-1 matches the mapping of the paper picker, so the label shown is
                    // the one that picking it would give.
                    paper.text = resources.getStringArray(R.array.paper_type)[0]
                    layout0.visibility = View.VISIBLE
                    layout1.visibility = View.GONE
                    layout2.visibility = View.GONE
                    layout4.visibility = View.GONE

                    type0_1.text = cer.country
                    // Setting an 18-character ID here triggers the birthday watcher registered
                    // earlier in initView.
                    type0_2.setText(cer.id_number)
                    type0_3.text = cer.valid_date
                }
                "2" -> {
                    paper.text = resources.getStringArray(R.array.paper_type)[1]
                    layout0.visibility = View.GONE
                    layout1.visibility = View.VISIBLE
                    layout2.visibility = View.GONE
                    layout4.visibility = View.GONE
                    type1_1.setText(cer.id_number)
                    type1_2.text = cer.valid_date
                    type1_3.text = cer.issue_date
                    type1_4.text = cer.country
                }
                "3" -> {
                    paper.text = resources.getStringArray(R.array.paper_type)[2]
                    layout0.visibility = View.GONE
                    layout1.visibility = View.GONE
                    layout2.visibility = View.VISIBLE
                    layout4.visibility = View.GONE
                    type2_1.setText(cer.id_number)
                    type2_2.text = cer.valid_date
                    type2_3.text = cer.issue_type
                    type2_4.text = cer.issue_date
                    type2_5.text = cer.issue_area
                    // Rebuilt so that addPassenger and activeCard can send an issue_area without a
                    // new pick; only the name is known here.
                    mIssueArea = CountryInfo(chinese_name = cer.issue_area)
                }
                "4" -> {
                    paper.text = resources.getStringArray(R.array.paper_type)[3]
                    layout0.visibility = View.VISIBLE
                    layout1.visibility = View.GONE
                    layout2.visibility = View.GONE
                    layout4.visibility = View.GONE

                    type0_1.text = cer.country
                    type0_2.setText(cer.id_number)
                    type0_3.text = cer.valid_date
                }
                "5" -> {
                    paper.text = resources.getStringArray(R.array.paper_type)[4]
                    layout0.visibility = View.GONE
                    layout1.visibility = View.GONE
                    layout2.visibility = View.GONE
                    layout4.visibility = View.VISIBLE
                    type4_1.setText(cer.id_number)
                    type4_2.setText(cer.first_given_name)
                    type4_3.setText(cer.first_sur_name)
                    type4_4.text = cer.valid_date
                    type4_5.text = cer.country
                }
            }
            // Without card info a loaded record is only viewed: the submit button is hidden, every
            // input is disabled and the drawables on the labels are cleared. With card info the
            // prefilled form stays editable for binding.
            if (mCardInfo == null) {
                //判断是否为查看证件
                complete.visibility = View.GONE
                name.isEnabled = false
                name_text.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null)
                gender.isEnabled = false
                gender.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null)
                gender_text.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null)
                birthday.isEnabled = false
                birthday.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null)
                birthday_text.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null)
                phone_et.isEnabled = false
                phone.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null)
                self_switch.isEnabled = false
                self.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null)
                paper.isEnabled = false
                paper.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null)
                paper_text.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null)

                type0_1.isEnabled = false
                type0_1text.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null)
                type0_2.isEnabled = false
                type0_2text.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null)
                type0_3.isEnabled = false
                type0_3.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null)
                type0_3text.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null)

                type1_1.isEnabled = false
                type1_1text.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null)
                type1_2.isEnabled = false
                type1_2.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null)
                type1_2text.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null)
                type1_3.isEnabled = false
                type1_3.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null)
                type1_3text.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null)
                type1_4.isEnabled = false
                type1_4.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null)
                type1_4text.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null)

                type2_1.isEnabled = false
                type2_1text.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null)
                type2_2.isEnabled = false
                type2_2.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null)
                type2_2text.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null)
                type2_3.isEnabled = false
                type2_3.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null)
                type2_3text.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null)
                type2_4.isEnabled = false
                type2_4.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null)
                type2_4text.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null)
                type2_5.isEnabled = false
                type2_5.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null)
                type2_5text.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null)

                type4_1.isEnabled = false
                type4_1text.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null)
                type4_2.isEnabled = false
                type4_2text.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null)
                type4_3.isEnabled = false
                type4_3text.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null)
                type4_4.isEnabled = false
                type4_4.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null)
                type4_4text.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null)
                type4_5.isEnabled = false
                type4_5.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null)
                type4_5text.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null)

                // Delete is offered only in view mode, and it always asks for confirmation first.
                delete.visibility = View.VISIBLE
                delete.setOnClickListener {
                    //删除乘机人
                    val dialog = AlertDialog.Builder(mContext)
                    dialog.setMessage("您确定要删除该乘机人吗？")
                    // An empty ID is sent when the record carries none.
                    dialog.setPositiveButton(getString(R.string.confirm)) { _, _ ->
                        mPresenter?.deletePassenger(mCerInfo?.user_credentials_id ?: "")
                    }
                    dialog.setNegativeButton(getString(R.string.cancel), null)
                    dialog.show()
                }
            }
        }
    }
}
