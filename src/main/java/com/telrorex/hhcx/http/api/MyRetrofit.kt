/*
 * Builds the app's backend calls. Most public methods put their arguments into a HashMap, turn it
 * into a JSON string with Gson, and pass that string to the method of the same or similar name on
 * the inherited service. Each one returns that service's RxJava Observable of BaseResponse without
 * subscribing to it. The only shared state is the companion's retrofit instance, which is created
 * on first read from AppConfig.BaseHostUrl, and every method reaches the service through that
 * instance. Calls without arguments pass an empty string. A few methods forward a string the
 * caller built, or serialize a parameter object directly.
 */
package com.telrorex.hhcx.http.api

import com.google.gson.Gson
import com.telrorex.hhcx.config.AppConfig
import com.telrorex.hhcx.model.BaseResponse
import com.telrorex.hhcx.model.CountryResponse
import com.telrorex.hhcx.model.InitInfo
import com.telrorex.hhcx.model.RequirementResponse
import com.telrorex.hhcx.model.StsResponse
import com.telrorex.hhcx.model.VersionInfo
import com.telrorex.hhcx.model.address.AddressInfo
import com.telrorex.hhcx.model.airplane.AirplaneInfo
import com.telrorex.hhcx.model.card.CardInfo
import com.telrorex.hhcx.model.card.VipCardInfo
import com.telrorex.hhcx.model.flight.AirportInfo
import com.telrorex.hhcx.model.flight.AirportResponse
import com.telrorex.hhcx.model.flight.CanOrderFlightResponse
import com.telrorex.hhcx.model.flight.CreateOrderParameter
import com.telrorex.hhcx.model.flight.FlightResponse
import com.telrorex.hhcx.model.flight.OrderResponse
import com.telrorex.hhcx.model.flight.SearchCharterParameter
import com.telrorex.hhcx.model.flight.SeatResponse
import com.telrorex.hhcx.model.good.ExpCompanyInfo
import com.telrorex.hhcx.model.good.ExpResponse
import com.telrorex.hhcx.model.good.GoodDetailInfo
import com.telrorex.hhcx.model.home.ArticleInfo
import com.telrorex.hhcx.model.home.BannerResponse
import com.telrorex.hhcx.model.home.GoodResponse
import com.telrorex.hhcx.model.sns.FriendListResponse
import com.telrorex.hhcx.model.sns.ImgInfo
import com.telrorex.hhcx.model.sns.SnsCommentInfo
import com.telrorex.hhcx.model.sns.SnsInfo
import com.telrorex.hhcx.model.trip.TripInfo
import com.telrorex.hhcx.model.user.CancelOrderResponse
import com.telrorex.hhcx.model.user.CertificateInfo
import com.telrorex.hhcx.model.user.CommentInfo
import com.telrorex.hhcx.model.user.OrderDetailInfo
import com.telrorex.hhcx.model.user.OrderListResponse
import com.telrorex.hhcx.model.user.TokenResponse
import com.telrorex.hhcx.model.user.UserResponse
import com.telrorex.hhcx.model.user.VipPermissionResponse
import com.telrorex.hhcx.utils.AppUtil

import io.reactivex.Observable

import java.util.ArrayList
import java.util.HashMap

/**
 * The constructor is private, so instances come only from the companion's getter. That instance's
 * host is always AppConfig.BaseHostUrl as it reads on first access.
 */
class MyRetrofit private constructor(hostUrl: String) : BaseNetWorkerRetrofit<MyService>(hostUrl, MyService::class.java) {
    companion object {
        /**
         * Lazy holder: reading it builds the client once and caches it in the backing field. The
         * setter is the default one, so assigning null makes the next read build a new client from
         * the current AppConfig.BaseHostUrl.
         */
        var retrofit: MyRetrofit? = null
            get() {
                if (field == null) {
                    field = MyRetrofit(AppConfig.BaseHostUrl)
                }
                return field
            }

        @Synchronized
        fun get(): MyRetrofit {
            return retrofit!!
        }
    }

    /**
     * Gson writes a HashMap's keys in the map's iteration order, not the order of the put calls.
     * The receiving side must therefore match fields by name, not position. This holds for every
     * map built in this class.
     */
    fun sendVerifyCode(countryCode: String, mobile: String): Observable<BaseResponse<Any>> {
        var map = HashMap<String, Any>()
        map.put("countryCode", countryCode)
        map.put("mobile", mobile)
        // The request goes through the companion's retrofit rather than this, so every call uses
        // the one shared client. A new Gson is created per call; it uses default settings.
        return retrofit!!.service.sendVerifyCode(Gson().toJson(map))
    }

    fun doLogin(countryCode: String, mobile: String, valCode: String): Observable<BaseResponse<TokenResponse>> {
        var map = HashMap<String, Any>()
        map.put("countryCode", countryCode)
        map.put("mobile", mobile)
        map.put("valCode", valCode)
        return retrofit!!.service.doLogin(Gson().toJson(map))
    }

    /**
     * Sends the phone login fields, as in doLogin, plus openid and accessToken. A fixed type value
     * is sent with them, the same one appLogin sends with openid alone.
     */
    fun doBind(countryCode: String, mobile: String, valCode: String, openid: String, accessToken: String): Observable<BaseResponse<TokenResponse>> {
        var map = HashMap<String, Any>()
        map.put("countryCode", countryCode)
        map.put("mobile", mobile)
        map.put("valCode", valCode)
        map.put("type", "3")
        map.put("openid", openid)
        map.put("accessToken", accessToken)
        return retrofit!!.service.doBind(Gson().toJson(map))
    }

    /**
     * Sends no fields; the service method still takes a string, so an empty one is passed. The
     * same pattern is used by every other argument-less method below.
     */
    fun getUserInfo(): Observable<BaseResponse<UserResponse>> {
        return retrofit!!.service.getUserInfo("")
    }

    /**
     * Sends only the fixed type value and openid. doBind is the variant that also carries the
     * phone, code and access token.
     */
    fun appLogin(openid: String): Observable<BaseResponse<TokenResponse>> {
        var map = HashMap<String, Any>()
        map.put("type", "3")
        map.put("openid", openid)
        return retrofit!!.service.appLogin(Gson().toJson(map))
    }

    fun getBanner(location: String): Observable<BaseResponse<BannerResponse>> {
        var map = HashMap<String, String>()
        map.put("location", location)
        return retrofit!!.service.getBanner(Gson().toJson(map))
    }

    fun getDptCity(): Observable<BaseResponse<ArrayList<String>>> {
        return retrofit!!.service.getDptCity("")
    }

    /**
     * departure_airport_city and today_special are nullable. If a caller passes null explicitly,
     * Gson's default settings drop that key from the JSON entirely. Leaving them at their defaults
     * sends "" and "0" as values instead.
     */
    fun getFlightList(departure_airport_city: String? = "", size: Int, today_special: String? = "0"): Observable<BaseResponse<FlightResponse>> {
        var map = HashMap<String, Any?>()
        map.put("departure_airport_city", departure_airport_city)
        // The page is fixed at 1, so this call only ever fetches the first page. Only its length
        // varies; for example, size = 20 sends {"page":1,"size":20,...}, with the numbers written
        // as JSON numbers, not strings.
        map.put("page", 1)
        map.put("size", size)
        map.put("today_special", today_special)
        return retrofit!!.service.getFlightList(Gson().toJson(map))
    }

    /**
     * page_num is sent as "page" and page_len as "size". Passing null for page_num omits "page",
     * while omitting the argument sends 1. mode and is_recommend follow the same
     * null-versus-default rule as getFlightList.
     */
    fun getGoodList(page_num: Int? = 1, page_len: Int, type: String, mode: String? = "", is_recommend: String? = ""): Observable<BaseResponse<GoodResponse>> {
        var map = HashMap<String, Any?>()
        map.put("page", page_num)
        map.put("size", page_len)
        map.put("type", type)
        map.put("mode", mode)
        map.put("is_recommend", is_recommend)
        return retrofit!!.service.getGoodList(Gson().toJson(map))
    }

    fun getSoldAirplane(): Observable<BaseResponse<ArrayList<AirplaneInfo>>> {
        return retrofit!!.service.getSoldAirplane("")
    }

    fun getCardList(type: String): Observable<BaseResponse<ArrayList<CardInfo>>> {
        var map = HashMap<String, Any>()
        map.put("type", type)
        return retrofit!!.service.getCardList(Gson().toJson(map))
    }

    /**
     * Paging here is by cursor, not page number: last_id is sent with the size. The default "" is
     * sent as a value, while an explicit null drops the key. getMySnsList below builds the same
     * two fields for a different service method.
     */
    fun getFriendList(last_id: String? = "", page_len: Int): Observable<BaseResponse<FriendListResponse>> {
        var map = HashMap<String, Any?>()
        map.put("last_id", last_id)
        map.put("size", page_len)
        return retrofit!!.service.getFriendList(Gson().toJson(map))
    }

    fun getMySnsList(last_id: String? = "", page_len: Int): Observable<BaseResponse<FriendListResponse>> {
        var map = HashMap<String, Any?>()
        map.put("last_id", last_id)
        map.put("size", page_len)
        return retrofit!!.service.getMySnsList(Gson().toJson(map))
    }

    /**
     * Only the type is sent. A null type is omitted from the JSON, while the default sends it as
     * an empty value.
     */
    fun getMyVipCard(type: String? = ""): Observable<BaseResponse<ArrayList<VipCardInfo>>> {
        var map = HashMap<String, Any?>()
        map.put("type", type)
        return retrofit!!.service.getMyVipCard(Gson().toJson(map))
    }

    /**
     * The result is capped to the first 10 matches for the keyword, since both page and size are
     * fixed.
     */
    fun searchAirport(keyword: String): Observable<BaseResponse<AirportResponse>> {
        var map = HashMap<String, Any>()
        map.put("keyword", keyword)
        // These literals are Ints, so they reach the JSON as numbers, e.g.
        // {"keyword":"x","page":1,"size":10} (key order may differ).
        map.put("page", 1)
        map.put("size", 10)
        return retrofit!!.service.searchAirport(Gson().toJson(map))
    }

    fun getHotCity(type: String): Observable<BaseResponse<ArrayList<AirportInfo>>> {
        var map = HashMap<String, Any>()
        map.put("type", type)
        return retrofit!!.service.getHotCity(Gson().toJson(map))
    }

    fun getRentAirplane(): Observable<BaseResponse<ArrayList<AirplaneInfo>>> {
        return retrofit!!.service.getRentAirplane("")
    }

    /**
     * The parameter object is serialized by Gson reflection, so its field names become the JSON
     * keys. Nulls in its fields are dropped under Gson's default settings. createOrder below does
     * the same with CreateOrderParameter.
     */
    fun getCharterPrice(parameter: SearchCharterParameter): Observable<BaseResponse<ArrayList<AirplaneInfo>>> {
        return retrofit!!.service.getCharterPrice(Gson().toJson(parameter))
    }

    fun createOrder(parameter: CreateOrderParameter): Observable<BaseResponse<OrderResponse>> {
        return retrofit!!.service.createOrder(Gson().toJson(parameter))
    }

    fun getAirplane(aircraft_id: String): Observable<BaseResponse<AirplaneInfo>> {
        val map = HashMap<String, Any>()
        map.put("aircraft_id", aircraft_id)
        return retrofit!!.service.getAirplane(Gson().toJson(map))
    }

    fun getVipPermission(): Observable<BaseResponse<VipPermissionResponse>> {
        return retrofit!!.service.getVipPermission("")
    }

    fun getCardDetail(card_define_id: String): Observable<BaseResponse<CardInfo>> {
        val map = HashMap<String, Any>()
        map.put("card_define_id", card_define_id)
        return retrofit!!.service.getCardDetail(Gson().toJson(map))
    }

    /**
     * Requests up to 1000 countries in one page. A null keyword is left out of the JSON, while the
     * default sends an empty keyword.
     */
    fun getCountry(keyword: String? = ""): Observable<BaseResponse<CountryResponse>> {
        val map = HashMap<String, Any?>()
        map.put("keyword", keyword)
        map.put("page", 1)
        map.put("size", 1000)
        return retrofit!!.service.getCountry(Gson().toJson(map))
    }

    /**
     * The argument is passed to the service unchanged. The caller must supply an already-built
     * JSON string, as no map or Gson step happens here. cardActive follows the same rule.
     */
    fun addPassenger(addParameter: String): Observable<BaseResponse<Any>> {
        return retrofit!!.service.addPassenger(addParameter)
    }

    fun deletePassenger(user_credentials_id: String): Observable<BaseResponse<Any>> {
        val map = HashMap<String, Any>()
        map.put("user_credentials_id", user_credentials_id)
        return retrofit!!.service.deletePassenger(Gson().toJson(map))
    }

    /**
     * user_id is always sent; flight_id may be omitted by passing null.
     */
    fun getPassenger(user_id: String, flight_id: String? = ""): Observable<BaseResponse<ArrayList<CertificateInfo>>> {
        val map = HashMap<String, Any?>()
        map.put("user_id", user_id)
        map.put("flight_id", flight_id)
        return retrofit!!.service.getPassenger(Gson().toJson(map))
    }

    fun canOrderFlight(): Observable<BaseResponse<CanOrderFlightResponse>> {
        return retrofit!!.service.canOrderFlight("")
    }

    fun getActiveCer(): Observable<BaseResponse<ArrayList<CertificateInfo>>> {
        return retrofit!!.service.getActiveCer("")
    }

    fun cardActive(activeParameter: String): Observable<BaseResponse<Any>> {
        return retrofit!!.service.cardActive(activeParameter)
    }

    fun getSeatData(flight_id: String? = ""): Observable<BaseResponse<SeatResponse>> {
        val map = HashMap<String, Any?>()
        map.put("flight_id", flight_id)
        return retrofit!!.service.getSeatData(Gson().toJson(map))
    }

    /**
     * Sends goods_id to the service's getGoodeDetail method. A null id omits the key.
     */
    fun getGoodDetail(goods_id: String? = ""): Observable<BaseResponse<GoodDetailInfo>> {
        val map = HashMap<String, Any?>()
        map.put("goods_id", goods_id)
        return retrofit!!.service.getGoodeDetail(Gson().toJson(map))
    }

    fun getDefaultAddress(): Observable<BaseResponse<AddressInfo>> {
        return retrofit!!.service.getDefaultAddress("")
    }

    fun getAddressDetail(user_address_id: String? = ""): Observable<BaseResponse<AddressInfo>> {
        val map = HashMap<String, Any?>()
        map.put("user_address_id", user_address_id)
        return retrofit!!.service.getAddressDetail(Gson().toJson(map))
    }

    fun getAddressList(): Observable<BaseResponse<ArrayList<AddressInfo>>> {
        return retrofit!!.service.getAddressList("")
    }

    /**
     * All five address fields are non-null Strings, so every key is always present in the JSON.
     * editAddress below adds user_address_id to the same set.
     */
    fun addAddress(area_id: String, realname: String, address: String, mobile: String, is_default: String): Observable<BaseResponse<Any>> {
        val map = HashMap<String, Any>()
        map.put("area_id", area_id)
        map.put("realname", realname)
        map.put("address", address)
        map.put("mobile", mobile)
        map.put("is_default", is_default)
        return retrofit!!.service.addAddress(Gson().toJson(map))
    }

    fun editAddress(user_address_id: String, area_id: String, realname: String, address: String, mobile: String, is_default: String): Observable<BaseResponse<Any>> {
        val map = HashMap<String, Any>()
        map.put("user_address_id", user_address_id)
        map.put("area_id", area_id)
        map.put("realname", realname)
        map.put("address", address)
        map.put("mobile", mobile)
        map.put("is_default", is_default)
        return retrofit!!.service.editAddress(Gson().toJson(map))
    }

    fun deleteAddress(user_address_id: String? = ""): Observable<BaseResponse<Any>> {
        val map = HashMap<String, Any?>()
        map.put("user_address_id", user_address_id)
        return retrofit!!.service.deleteAddress(Gson().toJson(map))
    }

    /**
     * page_nun is sent under "page" and page_len under "size", both as numbers. A null status
     * drops the key, while the default "" sends it.
     */
    fun getOrderList(type: String, status: String? = "", page_nun: Int, page_len: Int): Observable<BaseResponse<OrderListResponse>> {
        val map = HashMap<String, Any?>()
        map.put("type", type)
        map.put("status", status)
        map.put("page", page_nun)
        map.put("size", page_len)
        return retrofit!!.service.getOrderList(Gson().toJson(map))
    }

    /**
     * pay_type is always sent. order_id defaults to "", and passing null omits it.
     */
    fun orderPrepay(pay_type: String, order_id: String? = ""): Observable<BaseResponse<OrderResponse>> {
        val map = HashMap<String, Any?>()
        map.put("pay_type", pay_type)
        map.put("order_id", order_id)
        return retrofit!!.service.orderPrepay(Gson().toJson(map))
    }

    fun getOrderDetail(order_id: String): Observable<BaseResponse<OrderDetailInfo>> {
        val map = HashMap<String, Any>()
        map.put("order_id", order_id)
        return retrofit!!.service.getOrderDetail(Gson().toJson(map))
    }

    /**
     * order_id and reason are always sent. confirm defaults to "" and is omitted only when null is
     * passed.
     */
    fun cancelOrder(order_id: String, reason: String, confirm: String? = ""): Observable<BaseResponse<CancelOrderResponse>> {
        val map = HashMap<String, Any?>()
        map.put("order_id", order_id)
        map.put("reason", reason)
        map.put("confirm", confirm)
        return retrofit!!.service.cancelOrder(Gson().toJson(map))
    }

    /**
     * applyReturn below sends the same three keys to a different service method. cancelRefund and
     * cancelReturn likewise differ only in the method they call.
     */
    fun applyRefund(order_id: String, reason: String, extra_info: String): Observable<BaseResponse<Any>> {
        val map = HashMap<String, Any>()
        map.put("order_id", order_id)
        map.put("reason", reason)
        map.put("extra_info", extra_info)
        return retrofit!!.service.applyRefund(Gson().toJson(map))
    }

    fun applyReturn(order_id: String, reason: String, extra_info: String): Observable<BaseResponse<Any>> {
        val map = HashMap<String, Any>()
        map.put("order_id", order_id)
        map.put("reason", reason)
        map.put("extra_info", extra_info)
        return retrofit!!.service.applyReturn(Gson().toJson(map))
    }

    fun cancelRefund(order_id: String): Observable<BaseResponse<Any>> {
        val map = HashMap<String, Any>()
        map.put("order_id", order_id)
        return retrofit!!.service.cancelRefund(Gson().toJson(map))
    }

    fun cancelReturn(order_id: String): Observable<BaseResponse<Any>> {
        val map = HashMap<String, Any>()
        map.put("order_id", order_id)
        return retrofit!!.service.cancelReturn(Gson().toJson(map))
    }

    /**
     * goods_id is the only optional field; star and content are sent as strings exactly as given.
     */
    fun releaseComment(order_id: String, goods_id: String? = "", star: String, content: String): Observable<BaseResponse<Any>> {
        val map = HashMap<String, Any?>()
        map.put("order_id", order_id)
        map.put("goods_id", goods_id)
        map.put("star", star)
        map.put("content", content)
        return retrofit!!.service.releaseComment(Gson().toJson(map))
    }

    fun getComment(order_id: String): Observable<BaseResponse<CommentInfo>> {
        val map = HashMap<String, Any>()
        map.put("order_id", order_id)
        return retrofit!!.service.getComment(Gson().toJson(map))
    }

    fun getSts(): Observable<BaseResponse<StsResponse>> {
        return retrofit!!.service.getSts("")
    }

    fun setUserInfo(nickname: String, headImg: String): Observable<BaseResponse<Any>> {
        val map = HashMap<String, Any>()
        map.put("nickname", nickname)
        map.put("headImg", headImg)
        return retrofit!!.service.setUserInfo(Gson().toJson(map))
    }

    fun setCarNum(order_id: String, departure_car_license: String, destination_car_license: String): Observable<BaseResponse<Any>> {
        val map = HashMap<String, Any>()
        map.put("order_id", order_id)
        map.put("departure_car_license", departure_car_license)
        map.put("destination_car_license", destination_car_license)
        return retrofit!!.service.setCarNum(Gson().toJson(map))
    }

    fun getSnsDetail(bbs_subject_id: String): Observable<BaseResponse<SnsInfo>> {
        val map = HashMap<String, Any>()
        map.put("bbs_subject_id", bbs_subject_id)
        return retrofit!!.service.getSnsDetail(Gson().toJson(map))
    }

    /**
     * pics is placed in the map as a list object. Gson writes it as a JSON array of serialized
     * ImgInfo objects, nested inside the outer object.
     */
    fun releaseSns(title: String, content: String, pics: ArrayList<ImgInfo>): Observable<BaseResponse<Any>> {
        val map = HashMap<String, Any>()
        map.put("title", title)
        map.put("content", content)
        map.put("pics", pics)
        return retrofit!!.service.releaseSns(Gson().toJson(map))
    }

    /**
     * Same payload as releaseSns plus bbs_subject_id. It takes any List of ImgInfo, which Gson
     * writes as an array in the same way.
     */
    fun editSns(bbs_subject_id: String, title: String, content: String, pics: List<ImgInfo>): Observable<BaseResponse<Any>> {
        val map = HashMap<String, Any>()
        map.put("bbs_subject_id", bbs_subject_id)
        map.put("title", title)
        map.put("content", content)
        map.put("pics", pics)
        return retrofit!!.service.editSns(Gson().toJson(map))
    }

    /**
     * expired defaults to ""; passing null omits it from the request.
     */
    fun getTripList(expired: String? = ""): Observable<BaseResponse<ArrayList<TripInfo>>> {
        val map = HashMap<String, Any?>()
        map.put("expired", expired)
        return retrofit!!.service.getTripList(Gson().toJson(map))
    }

    fun getTripDetail(order_id: String, flight_id: String): Observable<BaseResponse<TripInfo>> {
        val map = HashMap<String, Any>()
        map.put("order_id", order_id)
        map.put("flight_id", flight_id)
        return retrofit!!.service.getTripDetail(Gson().toJson(map))
    }

    fun snsLike(bbs_subject_id: String): Observable<BaseResponse<Any>> {
        val map = HashMap<String, Any>()
        map.put("bbs_subject_id", bbs_subject_id)
        return retrofit!!.service.snsLike(Gson().toJson(map))
    }

    fun snsUnLike(bbs_subject_id: String): Observable<BaseResponse<Any>> {
        val map = HashMap<String, Any>()
        map.put("bbs_subject_id", bbs_subject_id)
        return retrofit!!.service.snsUnLike(Gson().toJson(map))
    }

    /**
     * Comments are paged by cursor: last_id is sent with size, and the size goes out as a JSON
     * number. All three fields are non-null, so every key is always present.
     */
    fun getCommentList(bbs_subject_id: String, size: Int, last_id: String): Observable<BaseResponse<ArrayList<SnsCommentInfo>>> {
        val map = HashMap<String, Any>()
        map.put("bbs_subject_id", bbs_subject_id)
        map.put("size", size)
        map.put("last_id", last_id)
        return retrofit!!.service.getCommentList(Gson().toJson(map))
    }

    /**
     * Same cursor paging as getCommentList, narrowed by root_id to the replies under one root
     * comment.
     */
    fun getSubCommentList(bbs_subject_id: String, root_id: String, size: Int, last_id: String): Observable<BaseResponse<ArrayList<SnsCommentInfo>>> {
        val map = HashMap<String, Any>()
        map.put("bbs_subject_id", bbs_subject_id)
        map.put("root_id", root_id)
        map.put("size", size)
        map.put("last_id", last_id)
        return retrofit!!.service.getSubCommentList(Gson().toJson(map))
    }

    fun commentLike(bbs_comment_id: String): Observable<BaseResponse<Any>> {
        val map = HashMap<String, Any>()
        map.put("bbs_comment_id", bbs_comment_id)
        return retrofit!!.service.commentLike(Gson().toJson(map))
    }

    fun commentUnLike(bbs_comment_id: String): Observable<BaseResponse<Any>> {
        val map = HashMap<String, Any>()
        map.put("bbs_comment_id", bbs_comment_id)
        return retrofit!!.service.commentUnLike(Gson().toJson(map))
    }

    /**
     * Returns the created SnsCommentInfo rather than Any. reply_to_id is a non-null String, so it
     * is always sent, even for a top-level comment.
     */
    fun addComment(content: String, bbs_subject_id: String, reply_to_id: String): Observable<BaseResponse<SnsCommentInfo>> {
        val map = HashMap<String, Any>()
        map.put("content", content)
        map.put("bbs_subject_id", bbs_subject_id)
        map.put("reply_to_id", reply_to_id)
        return retrofit!!.service.addComment(Gson().toJson(map))
    }

    fun deleteComment(bbs_comment_id: String): Observable<BaseResponse<Any>> {
        val map = HashMap<String, Any>()
        map.put("bbs_comment_id", bbs_comment_id)
        return retrofit!!.service.deleteComment(Gson().toJson(map))
    }

    fun deleteSubject(bbs_subject_id: String): Observable<BaseResponse<Any>> {
        val map = HashMap<String, Any>()
        map.put("bbs_subject_id", bbs_subject_id)
        return retrofit!!.service.deleteSubject(Gson().toJson(map))
    }

    /**
     * is_return defaults to "0". An explicit null drops the key instead of sending a value.
     */
    fun getExpInfo(order_id: String, is_return: String? = "0"): Observable<BaseResponse<ExpResponse>> {
        val map = HashMap<String, Any?>()
        map.put("order_id", order_id)
        map.put("is_return", is_return)
        return retrofit!!.service.getExpInfo(Gson().toJson(map))
    }

    fun confirmReceipt(order_id: String): Observable<BaseResponse<Any>> {
        val map = HashMap<String, Any>()
        map.put("order_id", order_id)
        return retrofit!!.service.confirmReceipt(Gson().toJson(map))
    }

    /**
     * All five fields are non-null Strings, so the JSON always carries every key.
     */
    fun submitExpInfo(order_id: String, delivery_company_id: String, tracking_number: String,
                      mobile: String, extra_info: String): Observable<BaseResponse<Any>> {
        val map = HashMap<String, Any>()
        map.put("order_id", order_id)
        map.put("delivery_company_id", delivery_company_id)
        map.put("tracking_number", tracking_number)
        map.put("mobile", mobile)
        map.put("extra_info", extra_info)
        return retrofit!!.service.submitExpInfo(Gson().toJson(map))
    }

    fun getExpCompany(): Observable<BaseResponse<ArrayList<ExpCompanyInfo>>> {
        return retrofit!!.service.getExpCompany("")
    }

    /**
     * Sends the fixed platform name "android" with the version name that AppUtil reports, so the
     * caller needs no arguments.
     */
    fun checkVersion(): Observable<BaseResponse<VersionInfo>> {
        var map = HashMap<String, Any>()
        map.put("platform", "android")
        map.put("currentVersion", AppUtil.getVersionName())
        return retrofit!!.service.checkVersion(Gson().toJson(map))
    }

    /**
     * Sends the same two fields as checkVersion plus channel_ct from AppUtil.getChannel(). All
     * three values are computed at call time.
     */
    fun initApp(): Observable<BaseResponse<InitInfo>> {
        var map = HashMap<String, Any>()
        map.put("platform", "android")
        map.put("currentVersion", AppUtil.getVersionName())
        map.put("channel_ct", AppUtil.getChannel())

        return retrofit!!.service.initApp(Gson().toJson(map))
    }

    fun getArticleDetail(banner_article_id: String): Observable<BaseResponse<ArticleInfo>> {
        var map = HashMap<String, Any>()
        map.put("banner_article_id", banner_article_id)
        return retrofit!!.service.getArticleDetail(Gson().toJson(map))
    }

    fun addRequirement(take_time: String, departure_city: String, destination_city: String): Observable<BaseResponse<Any>> {
        val map = HashMap<String, Any>()
        map.put("take_time", take_time)
        map.put("departure_city", departure_city)
        map.put("destination_city", destination_city)
        return retrofit!!.service.addRequirement(Gson().toJson(map))
    }

    /**
     * Unlike getFlightList and searchAirport, both page and size come from the caller, so any page
     * can be requested. For example, page = 2, size = 10 sends {"page":2,"size":10}.
     */
    fun getRequirementList(page: Int, size: Int): Observable<BaseResponse<RequirementResponse>> {
        val map = HashMap<String, Any>()
        map.put("page", page)
        map.put("size", size)
        return retrofit!!.service.getRequirementList(Gson().toJson(map))
    }
}
