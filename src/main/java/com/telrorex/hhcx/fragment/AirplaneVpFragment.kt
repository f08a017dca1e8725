package com.telrorex.hhcx.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.telrorex.hhcx.R
import com.telrorex.hhcx.config.AppConfig
import com.telrorex.hhcx.model.airplane.AirplaneInfo
import com.telrorex.hhcx.utils.ImageUtil

/**
 * One page of the home screen's airplane-trade pager: the airplane's first picture, model and
 * year, first highlight and seat count. A tap hands the airplane to the click callback.
 */
class AirplaneVpFragment : Fragment() {

    companion object {
        fun newInstance(airplane: AirplaneInfo, onClick: (AirplaneInfo) -> Unit): AirplaneVpFragment {
            val fragment = AirplaneVpFragment()
            fragment.arguments = Bundle().apply { putParcelable("m_data", airplane) }
            fragment.onClick = onClick
            return fragment
        }
    }

    /** Not kept across a re-creation of the fragment by the system; the page then ignores taps. */
    private var onClick: ((AirplaneInfo) -> Unit)? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_airplane_vp, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val airplane = arguments?.getParcelable<AirplaneInfo>("m_data") ?: return
        ImageUtil.displayImage(
            view.findViewById<ImageView>(R.id.pic),
            AppConfig.ImgHostUrl.plus(airplane.pics?.firstOrNull() ?: ""),
            10
        )
        view.findViewById<TextView>(R.id.name).text =
            airplane.model.plus("\r").plus("·").plus("\r").plus(airplane.year)
        val sb = StringBuilder()
        if (!airplane.highlights.isNullOrEmpty()) {
            sb.append(airplane.highlights[0]).append("\r")
        }
        sb.append("座位数").append(airplane.seat_number)
        view.findViewById<TextView>(R.id.tip).text = sb
        view.setOnClickListener { onClick?.invoke(airplane) }
    }
}
