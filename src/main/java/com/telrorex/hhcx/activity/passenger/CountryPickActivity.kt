package com.telrorex.hhcx.activity.passenger

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatEditText
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.telrorex.hhcx.R
import com.telrorex.hhcx.adapter.CountryAdapter
import com.telrorex.hhcx.base.BaseMvpActivity
import com.telrorex.hhcx.model.CountryInfo
import com.jaeger.library.StatusBarUtil

import java.util.ArrayList

class CountryPickActivity : BaseMvpActivity<CountryPickContract.View, CountryPickPresenter>(),
    CountryPickContract.View {
    /**
     * This is a local presenter instance, created and attached in initView rather than obtained
     * from the base class, and detached in onDestroy.
     */
    private var mPresenter: CountryPickPresenter? = null
    override fun initView() {
        findViewById<ImageView>(R.id.back_iv).setOnClickListener { finish() }
        setToolBar()
        StatusBarUtil.setLightMode(mContext)
        mPresenter = CountryPickPresenter()
        mPresenter!!.attachView(this)
        mPresenter?.getCountryList()
        // Every text change sends a new request with no debounce; each one cancels the request
        // before it, so the list shown is the one for the current text.
        findViewById<AppCompatEditText>(R.id.search_et).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                // An empty query reloads the full country list
                if (s.toString().isEmpty()) {
                    mPresenter?.getCountryList()
                } else {
                    mPresenter?.getCountryList(s.toString())
                }
            }
        })
    }

    override fun getContentResId() = R.layout.activity_country_pick

    override fun onDestroy() {
        mPresenter?.detachView()
        super.onDestroy()
    }

    /**
     * Each result builds a new adapter and layout manager, replacing the previous list.
     */
    override fun countrySuccess(countries: ArrayList<CountryInfo>?) {
        val adapter = CountryAdapter(countries)
        findViewById<RecyclerView>(R.id.recycle_view).layoutManager = LinearLayoutManager(mContext)
        findViewById<RecyclerView>(R.id.recycle_view).adapter = adapter
        adapter.setOnItemClickListener { _, _, position ->
            val intent = Intent()
            // The picked CountryInfo goes back under "m_data", the key callers must read in
            // onActivityResult.
            intent.putExtra("m_data", adapter.getItem(position))
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }
}
