/*
 * Shows a product picker dialog with image, price, stock, quantity, optional style choices and
 * optional gifts, and hands the GoodDetailInfo it has written into back through onConfirmClick.
 * For goods with multi_style "1", each style row's tag list is built from style_names and
 * styles.names, and every tag tap runs findStyleSelection and then setStyle. setStyle joins the
 * chosen tags with "_", looks that key up in styles.data to set styleId, choosePrice and
 * chooseReserve, and switches the confirm button between "确定" and "已售罄". The plus and minus
 * buttons keep the count between 1 and chooseReserve. Confirm only proceeds when the button reads
 * "确定".
 */
package com.telrorex.hhcx.fragment.good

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
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.telrorex.hhcx.R
import com.telrorex.hhcx.activity.good.GiftTagAdapter
import com.telrorex.hhcx.activity.good.GoodDetailActivity
import com.telrorex.hhcx.adapter.good.GoodStyleAdapter
import com.telrorex.hhcx.config.AppConfig
import com.telrorex.hhcx.model.TagBean
import com.telrorex.hhcx.model.good.GoodDetailInfo
import com.telrorex.hhcx.model.good.GoodStyleModel
import com.telrorex.hhcx.utils.ImageUtil
import com.telrorex.hhcx.utils.StringUtils
import com.telrorex.hhcx.utils.ToastUtil

class GoodStyleDialogFragment : DialogFragment() {

    private var mGoodInfo: GoodDetailInfo? = null
    /**
     * Must be set, as newInstance does, before confirm is pressed; reading an unset lateinit
     * throws.
     */
    lateinit var onConfirmClick:(GoodDetailInfo?) -> Unit
    /**
     * One model per style dimension, in the same order as style_names; setStyle relies on this
     * order to build the match key.
     */
    private val mStyles = ArrayList<GoodStyleModel>()
    private var styleAdapter: GoodStyleAdapter? = null
    private var giftAdapter: GiftTagAdapter? = null

    companion object{
        /**
         * Assigns the fields directly on the new instance rather than through an arguments Bundle.
         */
        fun newInstance(mGoodInfo: GoodDetailInfo?, onConfirmClick: (GoodDetailInfo?) -> Unit): GoodStyleDialogFragment{
            val f = GoodStyleDialogFragment()
            f.mGoodInfo = mGoodInfo
            f.onConfirmClick = onConfirmClick
            return f
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Called before super.onCreateDialog so the dialog is built with this theme and no title.
        setStyle(STYLE_NO_TITLE, R.style.dialog)
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        // Returning false lets every key event, including back, fall through to the dialog's
        // default handling.
        dialog.setOnKeyListener { _, _, _-> false }
        return dialog
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<ImageView>(R.id.dialog_close).setOnClickListener { dismiss() }
        // Seeds the chosen price and stock from the base values, so plain goods and unmatched
        // style keys fall back to them.
        mGoodInfo?.choosePrice = mGoodInfo?.price ?: 0.0
        mGoodInfo?.chooseReserve = mGoodInfo?.reserve
        // Only the first picture is shown; with null or empty pics the image host alone is loaded.
        ImageUtil.displayImage(requireView().findViewById(R.id.good_img),  AppConfig.ImgHostUrl+(mGoodInfo?.pics?.firstOrNull() ?: ""), 0)
        requireView().findViewById<TextView>(R.id.dialog_price).text = StringUtils.formatPrice(mGoodInfo?.price ?: 0.0)
        requireView().findViewById<TextView>(R.id.dialog_rest).text = "库存："+mGoodInfo?.reserve
        requireView().findViewById<TextView>(R.id.plus).setOnClickListener { onPlusClick() }
        requireView().findViewById<TextView>(R.id.minus).setOnClickListener { onMinusClick() }
        requireView().findViewById<TextView>(R.id.dialog_confirm).setOnClickListener { onConfirmButtonClick() }
        // Style rows, the "已选" label and range pricing appear only when multi_style is exactly
        // "1".
        if(mGoodInfo?.multi_style=="1"){
            // A range such as 10~25 is shown only when min and max differ; otherwise the base
            // price set above stays.
            if(mGoodInfo?.styles?.min_price!=mGoodInfo?.styles?.max_price){
                requireView().findViewById<TextView>(R.id.dialog_price).text = StringUtils.formatPrice(mGoodInfo?.styles?.min_price ?: 0.0)+"~"+StringUtils.formatPrice(mGoodInfo?.styles?.max_price ?: 0.0)
            }

            requireView().findViewById<TextView>(R.id.dialog_chose).visibility = View.VISIBLE

            (0 until mGoodInfo?.style_names?.size!!).forEach {
                val model = GoodStyleModel(mGoodInfo?.style_names?.get(it))
                val tagList = ArrayList<TagBean>()
                mGoodInfo?.styles?.names?.get(it)?.values?.forEach {
                    tagList.add(TagBean(it))
                }
                model.tags = tagList
                mStyles.add(model)
            }

            // Order matters: update the model, redraw the tags, then recompute key, price, stock
            // and button state.
            styleAdapter = GoodStyleAdapter(mStyles){ item, tag->
                findStyleSelection(item, tag)
                styleAdapter?.notifyDataSetChanged()
                setStyle()
            }
            requireView().findViewById<RecyclerView>(R.id.style_rv).layoutManager = LinearLayoutManager(activity)
            requireView().findViewById<RecyclerView>(R.id.style_rv).adapter = styleAdapter
            requireView().findViewById<RecyclerView>(R.id.style_rv).visibility =  View.VISIBLE
        }else{
            mGoodInfo?.choosePrice = mGoodInfo?.price ?: 0.0
        }

        if(mGoodInfo?.gifts?.isNotEmpty() == true){
            // The first gift starts checked, so a gift is preselected unless the user unticks it.
            mGoodInfo?.gifts?.get(0)?.isChecked = true
            requireView().findViewById<Group>(R.id.gift_group).visibility = View.VISIBLE
            val manager = FlexboxLayoutManager(activity)
            manager.flexDirection = FlexDirection.ROW
            //设置是否换行
            manager.flexWrap = FlexWrap.WRAP
            manager.alignItems = AlignItems.STRETCH
            requireView().findViewById<RecyclerView>(R.id.gift_rv).layoutManager = manager
            giftAdapter =  GiftTagAdapter(mGoodInfo?.gifts, R.layout.item_good_tag)
            requireView().findViewById<RecyclerView>(R.id.gift_rv).adapter = giftAdapter
            // Gift taps go through onGiftClick, which enforces at most one checked gift.
            giftAdapter?.setOnItemClickListener{adapter, view, i->
                onGiftClick(adapter, view, i)
            }
        }
    }

    private fun onPlusClick(){
        // The displayed count is the source of truth, so its text must parse as an Int or toInt
        // throws.
        val amount: Int = requireView().findViewById<TextView>(R.id.number).text.toString().toInt()
        // Worked example: count 3 with chooseReserve "3" does nothing, and "5" raises it to 4; a
        // null reserve counts as 0, so plus never increments.
        if(amount < (mGoodInfo?.chooseReserve?.toInt() ?: 0)){
            requireView().findViewById<TextView>(R.id.number).text = (amount+1).toString()
            mGoodInfo?.selectAmount = amount+1
        }
    }

    private fun onMinusClick(){
        val amount: Int = requireView().findViewById<TextView>(R.id.number).text.toString().toInt()
        // The count never drops below 1.
        if(amount > 1){
            requireView().findViewById<TextView>(R.id.number).text = (amount-1).toString()
            mGoodInfo?.selectAmount = amount-1
        }
    }

    private fun onConfirmButtonClick(){
        // setStyle writes "已售罄" on the button for sold-out or unmatched choices, so this text
        // check makes confirm a no-op in those states.
        if(requireView().findViewById<TextView>(R.id.dialog_confirm).text == "确定"){
            if(mGoodInfo?.multi_style=="1"){
                mStyles.forEach {
                    // An empty choice in any style row blocks confirm with a toast.
                    if(it.choose?.isEmpty() == true){
                        ToastUtil.showShort("请选择商品款式")
                        return
                    }
                }
            }
            // selectAmount is only written by plus, minus and the stock clamp in setStyle, so a
            // value of 0 here means none of them has run.
            if(mGoodInfo?.selectAmount == 0){
                ToastUtil.showShort("请选择商品数量")
                return
            }
            onConfirmClick.invoke(mGoodInfo)
            dismiss()
        }
    }

    /**
     * Single-select toggle: tapping an unchecked gift checks it and unchecks all others; tapping
     * the checked gift leaves none checked.
     */
    private fun onGiftClick(adapter: BaseQuickAdapter<*, *>, view: View, i: Int){
        if(giftAdapter?.getItem(i)?.isChecked == false){
            giftAdapter?.getItem(i)?.isChecked = true
            (0 until giftAdapter?.data?.size!!).forEach {
                if(it != i){
                    giftAdapter?.getItem(it)?.isChecked = false
                }
            }
        }else{
            giftAdapter?.getItem(i)?.isChecked = false
        }
        giftAdapter?.notifyDataSetChanged()
    }

    /**
     * Toggles one tag within a style row and records the row's choice, or "" when the tapped tag
     * was already checked.
     */
    private fun findStyleSelection(item: Int, tag: Int){
        if(mStyles[item].tags?.get(tag)?.isChecked == false){
            mStyles[item].tags?.forEach {
                // Tags are compared by name, so two tags sharing the tapped name would both be
                // checked.
                it.isChecked = it.name == mStyles[item].tags?.get(tag)?.name
            }
            mStyles[item].choose = mStyles[item].tags?.get(tag)?.name
        }else{
            mStyles[item].tags?.get(tag)?.isChecked = false
            mStyles[item].choose = ""
        }
    }

    /**
     * Rebuilds the selection label, the match key, and the price, stock and confirm state from
     * mStyles.
     */
    private fun setStyle(){
        var style = "已选："
        var styleChoose = ""
        if(mGoodInfo?.multi_style=="1"){
            //已选款式用_拼接，与规格数据的style匹配
            val value = StringBuilder()
            var allChose = true
            mStyles.forEach {
                // Empty choices are appended too, so positions stay aligned: choices 红 and L give
                // "红_L_", while 红 alone gives "红__".
                value.append(it.choose).append("_")
                if(it.choose?.isNotEmpty() == true){
                    // The label lists each chosen tag followed by "\r", and styleChoose builds
                    // entries like "颜色:红;".
                    style += it.choose+"\r"
                    styleChoose += it.name+":"+it.choose+";"
                }else{
                    allChose = false
                }
            }
            // Drops the trailing underscore, turning "红_L_" into "红_L" for comparison with each
            // data entry's style.
            val data = value.toString().substring(0, value.length-1)
            var contains = false
            // If an entry's style matches the joined choices, it sets styleId, price and stock. If
            // no entry matches, contains stays false and the previous choosePrice and chooseReserve
            // are kept.
            mGoodInfo?.styles?.data?.forEach {
                if(data ==it.style){
                    contains = true
                    mGoodInfo?.styleId = it.style_id ?: ""
                    mGoodInfo?.choosePrice = it.price
                    mGoodInfo?.chooseReserve = it.reserve
                    requireView().findViewById<TextView>(R.id.dialog_price).text = StringUtils.formatPrice(mGoodInfo?.choosePrice ?: 0.0)
                    requireView().findViewById<TextView>(R.id.dialog_rest).text = "库存："+mGoodInfo?.chooseReserve
                    val number = requireView().findViewById<TextView>(R.id.number).text.toString().toInt()
                    val reserve = mGoodInfo?.chooseReserve?.toInt() ?: 0
                    // Clamps the count down to the new stock only when the stock is at least 1 and
                    // below the count: count 5 with stock 3 becomes 3, and stock 0 leaves it
                    // unchanged.
                    if(reserve in 1 until number){
                        requireView().findViewById<TextView>(R.id.number).text = mGoodInfo?.chooseReserve
                        mGoodInfo?.selectAmount = mGoodInfo?.chooseReserve?.toInt() ?: 1
                    }
                }
            }
            // Three outcomes: an incomplete selection restores the range price and base stock; a
            // full selection with no match shows stock 0 and "已售罄"; a match enables confirm unless
            // its reserve is "0".
            if(!allChose){
                requireView().findViewById<TextView>(R.id.dialog_price).text = if(mGoodInfo?.styles?.min_price!=mGoodInfo?.styles?.max_price) StringUtils.formatPrice(mGoodInfo?.styles?.min_price ?: 0.0)+"~"+StringUtils.formatPrice(mGoodInfo?.styles?.max_price ?: 0.0) else StringUtils.formatPrice(mGoodInfo?.price ?: 0.0)
                requireView().findViewById<TextView>(R.id.dialog_rest).text = "库存："+ mGoodInfo?.reserve
                // The cast requires the hosting context to be a GoodDetailActivity, or it throws
                // ClassCastException.
                requireView().findViewById<TextView>(R.id.dialog_confirm).setBackgroundColor(ContextCompat.getColor(context as GoodDetailActivity, R.color.color_01C3C3))
            }else if(!contains){
                requireView().findViewById<TextView>(R.id.dialog_rest).text = "库存：0"
                requireView().findViewById<TextView>(R.id.dialog_confirm).text = "已售罄"
                requireView().findViewById<TextView>(R.id.dialog_confirm).setBackgroundColor(ContextCompat.getColor(context as GoodDetailActivity, R.color.color_99E6E7))
            }else{
                // Sold out is detected by the reserve string being exactly "0".
                if(mGoodInfo?.chooseReserve == "0"){
                    requireView().findViewById<TextView>(R.id.dialog_confirm).text = "已售罄"
                    requireView().findViewById<TextView>(R.id.dialog_confirm).setBackgroundColor(ContextCompat.getColor(context as GoodDetailActivity, R.color.color_99E6E7))
                }else{
                    requireView().findViewById<TextView>(R.id.dialog_confirm).text = "确定"
                    requireView().findViewById<TextView>(R.id.dialog_confirm).setBackgroundColor(ContextCompat.getColor(context as GoodDetailActivity, R.color.color_01C3C3))
                }
            }
        }
        requireView().findViewById<TextView>(R.id.dialog_chose).text = style
        // Saved on the shared GoodDetailInfo so the confirm callback receives the human-readable
        // selection.
        mGoodInfo?.styleChoose = styleChoose
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Supplies the layout whose views onViewCreated looks up by id.
        return inflater.inflate(R.layout.layout_good_style,container,false)
    }
}
