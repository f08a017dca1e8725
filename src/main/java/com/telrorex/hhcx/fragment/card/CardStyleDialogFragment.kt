/*
 * Shows a bottom-sheet style picker for one card item, where the user chooses quantity, style
 * options and a gift, and then hands the changed CardInfo back through onConfirmClick. newInstance
 * sets mCardInfo and the callback. onViewCreated fills in the price and stock and wires the
 * buttons. When multi_style is "1" it builds one tag row per style name. Each tag tap runs
 * findStyleSelection and then setStyle. setStyle joins the choices and looks for a matching entry
 * in styles.data, which sets styleId, choosePrice and chooseReserve. mCardInfo is the shared state
 * that every handler mutates.
 */
package com.telrorex.hhcx.fragment.card

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.telrorex.hhcx.R
import com.telrorex.hhcx.activity.card.CardDetailActivity
import com.telrorex.hhcx.activity.good.GiftTagAdapter
import com.telrorex.hhcx.adapter.good.GoodStyleAdapter
import com.telrorex.hhcx.config.AppConfig
import com.telrorex.hhcx.model.TagBean
import com.telrorex.hhcx.model.card.CardInfo
import com.telrorex.hhcx.model.good.GoodStyleModel
import com.telrorex.hhcx.utils.ImageUtil
import com.telrorex.hhcx.utils.StringUtils
import com.telrorex.hhcx.utils.ToastUtil

class CardStyleDialogFragment : DialogFragment() {

    private var mCardInfo : CardInfo?=null
    /**
     * Set only by newInstance; a fragment created any other way has no callback, and tapping
     * confirm would throw UninitializedPropertyAccessException.
     */
    lateinit var onConfirmClick: (cardInfo: CardInfo?) -> Unit

    private var styleAdapter: GoodStyleAdapter?=null
    /**
     * One GoodStyleModel per entry of style_names, in the same order, so a list index here is the
     * row position that GoodStyleAdapter reports.
     */
    private val styles = arrayListOf<GoodStyleModel>()

    private var giftAdapter: GiftTagAdapter?=null

    companion object {

        /**
         * The card and callback are stored in fields rather than in the arguments Bundle, so they
         * exist only on the instance built here.
         */
        fun newInstance(mCardInfo: CardInfo?, onConfirmClick: (cardInfo: CardInfo?) -> Unit): CardStyleDialogFragment {
            val fragment = CardStyleDialogFragment()
            fragment.mCardInfo = mCardInfo
            fragment.onConfirmClick = onConfirmClick
            return fragment
        }
    }

    /**
     * setStyle has to run before super.onCreateDialog so the dialog is built with the no-title
     * style and the R.style.dialog theme.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // 点击屏幕和手机物理返回键dialog能取消
        setStyle(STYLE_NO_TITLE, R.style.dialog)
        val dialog = super.onCreateDialog(savedInstanceState)

        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        // Returning false consumes no key, so the back key still reaches the dialog and cancels
        // it.
        dialog.setOnKeyListener { _, _, _ ->
            false
        }
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.layout_good_style, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<ImageView>(R.id.dialog_close).setOnClickListener {
            dismiss()
        }
        requireView().findViewById<Group>(R.id.amount_group).visibility = View.GONE

        // The chosen price and reserve start as the base values, so a single-style card confirms
        // with these; setStyle overwrites them once a full style combination matches.
        mCardInfo?.choosePrice = mCardInfo?.price ?: 0.0
        mCardInfo?.chooseReserve = mCardInfo?.reserve
        // Only the first picture is shown; without one the image host alone is loaded.
        ImageUtil.displayImage(requireView().findViewById<ImageView>(R.id.good_img),AppConfig.ImgHostUrl + (mCardInfo?.pics?.firstOrNull() ?: ""),0)
        requireView().findViewById<TextView>(R.id.dialog_price).text = StringUtils.formatPrice(mCardInfo?.price?:0.0)
        requireView().findViewById<TextView>(R.id.dialog_rest).text = "库存：${mCardInfo?.reserve}"
        requireView().findViewById<TextView>(R.id.plus).setOnClickListener {
            // Reads the displayed count and raises it only below chooseReserve; with reserve "3"
            // and a count of 3, the tap changes nothing.
            var number = requireView().findViewById<TextView>(R.id.number).text.toString().toInt()
            if (number<(mCardInfo?.chooseReserve?.toInt()?:0)){
                number++
                requireView().findViewById<TextView>(R.id.number).text = "$number"
                mCardInfo?.selectAmount = number
            }
        }
        requireView().findViewById<TextView>(R.id.minus).setOnClickListener {
            var number = requireView().findViewById<TextView>(R.id.number).text.toString().toInt()
            // The count never drops below 1.
            if (number>1){
                number--
                requireView().findViewById<TextView>(R.id.number).text = "$number"
                mCardInfo?.selectAmount = number
            }
        }

        requireView().findViewById<TextView>(R.id.dialog_confirm).setOnClickListener {
            // Confirm acts only while the button reads "确定"; setStyle relabels it "已售罄" for
            // sold-out combinations, so taps on those do nothing.
            if (requireView().findViewById<TextView>(R.id.dialog_confirm).text=="确定"){
                // Any style row whose choice has been cleared to an empty string blocks
                // confirmation.
                if (mCardInfo?.multi_style=="1"){
                    for (styleModel in styles){
                        if (styleModel.choose?.isEmpty() == true){
                            ToastUtil.showShort("请选择商品款式")
                            return@setOnClickListener
                        }
                    }
                }
                // A selectAmount of 0 blocks confirmation with a quantity prompt.
                if (mCardInfo?.selectAmount==0){
                    ToastUtil.showShort("请选择商品数量")
                    return@setOnClickListener
                }
                onConfirmClick.invoke(mCardInfo)
                dismiss()
            }
        }

        if (mCardInfo?.multi_style == "1"){
            // When the style prices differ, a min~max range replaces the single base price.
            if (mCardInfo?.styles?.min_price != mCardInfo?.styles?.max_price){
               requireView().findViewById<TextView>(R.id.dialog_price).text = StringUtils.formatPrice(mCardInfo?.styles?.min_price?:0.0)+"~"+StringUtils.formatPrice(mCardInfo?.styles?.max_price?:0.0)
            }
            requireView().findViewById<TextView>(R.id.dialog_chose).visibility = View.VISIBLE
            // style_names and styles.names are read in parallel by index, and the values under the
            // i-th name become that row's tags.
            for (i in 0 until mCardInfo?.style_names?.size!!){
                val styleModel = GoodStyleModel(mCardInfo?.style_names?.get(i))
                val tBeans = arrayListOf<TagBean>()
                mCardInfo?.styles?.names?.get(i)?.values?.forEach {
                    tBeans.add(TagBean(it))
                }
                styleModel.tags = tBeans
                styles.add(styleModel)
            }
            // On each tag tap, the selection is updated, every row is redrawn, and the price,
            // stock and summary are recomputed.
            styleAdapter = GoodStyleAdapter(styles){ position, childPosition ->
                findStyleSelection(position,childPosition)
                styleAdapter?.notifyDataSetChanged()
                setStyle()
            }
            requireView().findViewById<RecyclerView>(R.id.style_rv).layoutManager = LinearLayoutManager(activity)
            requireView().findViewById<RecyclerView>(R.id.style_rv).adapter = styleAdapter
            requireView().findViewById<RecyclerView>(R.id.style_rv).visibility = View.VISIBLE
        }

        if (!mCardInfo?.gifts.isNullOrEmpty()){
            // The first gift starts checked, so one gift is chosen by default.
            mCardInfo?.gifts?.get(0)?.isChecked = true
            requireView().findViewById<Group>(R.id.gift_group).visibility = View.VISIBLE
            val tBeans = arrayListOf<TagBean>()
            mCardInfo?.gifts?.forEach {
                tBeans.add(TagBean(it.name))
            }
            val layoutManager = FlexboxLayoutManager(activity)
            layoutManager.flexDirection = FlexDirection.ROW
            layoutManager.flexWrap = FlexWrap.WRAP
            layoutManager.alignItems = AlignItems.STRETCH
            requireView().findViewById<RecyclerView>(R.id.gift_rv).layoutManager = layoutManager
            giftAdapter = GiftTagAdapter(mCardInfo?.gifts,R.layout.item_good_tag)
            requireView().findViewById<RecyclerView>(R.id.gift_rv).adapter = giftAdapter
            // Gifts behave as a single-choice toggle: tapping an unchecked gift checks it and
            // unchecks the others, and tapping the checked one clears it, which leaves no gift
            // chosen.
            giftAdapter?.setOnItemClickListener { adapter, view, position ->
                if (giftAdapter?.getItem(position)?.isChecked == false){
                    giftAdapter?.getItem(position)?.isChecked = true
                    for (i in 0 until (giftAdapter?.data?.size!!)){
                        if (i!=position){
                            giftAdapter?.getItem(i)?.isChecked = false
                        }
                    }
                }else{
                    giftAdapter?.getItem(position)?.isChecked = false
                }
                giftAdapter?.notifyDataSetChanged()
            }
        }
    }

    /**
     * Toggles one tag inside a style row. Selecting a tag checks every tag in that row with the
     * same name and unchecks the rest. For example, in row [红, 蓝] with 红 checked, tapping 蓝 leaves
     * only 蓝 checked and sets choose to "蓝". Tapping 蓝 again unchecks it and sets choose to "".
     */
    private fun findStyleSelection(position: Int, childPosition: Int){
        val isSelection = styles[position].tags?.get(childPosition)?.isChecked == false
        if (isSelection){
            styles[position].tags?.forEach {
                it.isChecked = it.name == styles[position].tags?.get(childPosition)?.name
            }
            styles[position].choose = styles[position].tags?.get(childPosition)?.name
        }else{
            styles[position].tags?.get(childPosition)?.isChecked = false
            styles[position].choose = ""
        }
    }

    /**
     * Rebuilds the "已选：" summary and the "name:choice;" string, then matches the joined choices
     * against styles.data to set the price, stock, count and confirm button.
     */
    private fun setStyle(){
        val chosenSb = StringBuilder()
        chosenSb.append("已选：")

        val styleChooseSb = StringBuilder()
        if (mCardInfo?.multi_style=="1"){
            val sb = StringBuilder()
            var containsAll = true
            styles.forEach {
                // Each choice is appended with "_" whether or not it is empty, so choices 红 and L
                // give "红_L_". The trailing "_" is cut below to produce "红_L", which is compared
                // with each data entry's style.
                sb.append(it.choose).append("_")
                if (!it.choose.isNullOrEmpty()){
                    chosenSb.append(it.choose).append("\r")
                    styleChooseSb.append(it.name).append(":").append(it.choose).append(";")
                }else{
                    containsAll = false
                }
            }
            val styleStr = sb.substring(0,sb.length-1)
            // contains records whether any styles.data entry matched the joined choice string.
            var contains = false
            mCardInfo?.styles?.data?.forEach{
                if (styleStr == it.style){
                    contains = true
                    mCardInfo?.styleId = it.style_id?:""
                    mCardInfo?.choosePrice = it.price
                    mCardInfo?.chooseReserve = it.reserve
                    requireView().findViewById<TextView>(R.id.dialog_price).text = StringUtils.formatPrice(mCardInfo?.choosePrice?:0.0)
                    requireView().findViewById<TextView>(R.id.dialog_rest).text = "库存：${mCardInfo?.chooseReserve}"

                    val number = requireView().findViewById<TextView>(R.id.number).text.toString().toInt()
                    // 已选数量超过该款式库存时，回落到库存数
                    if ((mCardInfo?.chooseReserve?.toInt()?:0) in 1 until number){
                        requireView().findViewById<TextView>(R.id.number).text = mCardInfo?.chooseReserve
                        mCardInfo?.selectAmount = mCardInfo?.chooseReserve?.toInt()?:1
                    }
                }
            }

            // With any row unchosen, the display goes back to the price range or base price and
            // the base stock, and the button gets the active colour.
            if (!containsAll){
                requireView().findViewById<TextView>(R.id.dialog_price).text = if(mCardInfo?.styles?.min_price != mCardInfo?.styles?.max_price){
                    StringUtils.formatPrice(mCardInfo?.styles?.min_price?:0.0)+"~"+StringUtils.formatPrice(mCardInfo?.styles?.max_price?:0.0)
                }else{
                    StringUtils.formatPrice(mCardInfo?.price?:0.0)
                }
                requireView().findViewById<TextView>(R.id.dialog_rest).text = "库存：${mCardInfo?.reserve}"
                // The context is cast to CardDetailActivity, so this dialog must be shown from
                // that activity or the cast throws.
                requireView().findViewById<TextView>(R.id.dialog_confirm).setBackgroundColor(ContextCompat.getColor((requireContext() as CardDetailActivity),R.color.color_01C3C3))
            }else if (containsAll && !contains){
                requireView().findViewById<TextView>(R.id.dialog_rest).text = "库存：0"
                requireView().findViewById<TextView>(R.id.dialog_confirm).text = "已售罄"
                requireView().findViewById<TextView>(R.id.dialog_confirm).setBackgroundColor(ContextCompat.getColor((requireContext() as CardDetailActivity),R.color.color_99E6E7))
            }else if(containsAll && contains){
                // For a matched combination, a reserve of "0" marks it sold out; any other reserve
                // restores "确定".
                if (mCardInfo?.chooseReserve ?: "" == "0"){
                    requireView().findViewById<TextView>(R.id.dialog_confirm).text = "已售罄"
                    requireView().findViewById<TextView>(R.id.dialog_confirm).setBackgroundColor(ContextCompat.getColor((requireContext() as CardDetailActivity),R.color.color_99E6E7))
                }else{
                    requireView().findViewById<TextView>(R.id.dialog_confirm).text = "确定"
                    requireView().findViewById<TextView>(R.id.dialog_confirm).setBackgroundColor(ContextCompat.getColor((requireContext() as CardDetailActivity),R.color.color_01C3C3))
                }
            }
        }
        requireView().findViewById<TextView>(R.id.dialog_chose).text = chosenSb

        // styleChoose carries the "name:choice;" string to whatever reads the CardInfo passed to
        // onConfirmClick.
        mCardInfo?.apply {
            styleChoose = styleChooseSb.toString()
        }
    }
}
