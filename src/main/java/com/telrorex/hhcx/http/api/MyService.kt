package com.telrorex.hhcx.http.api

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
import com.telrorex.hhcx.model.flight.FlightResponse
import com.telrorex.hhcx.model.flight.OrderResponse
import com.telrorex.hhcx.model.flight.SeatResponse
import com.telrorex.hhcx.model.good.ExpCompanyInfo
import com.telrorex.hhcx.model.good.ExpResponse
import com.telrorex.hhcx.model.good.GoodDetailInfo
import com.telrorex.hhcx.model.home.ArticleInfo
import com.telrorex.hhcx.model.home.BannerResponse
import com.telrorex.hhcx.model.home.GoodResponse
import com.telrorex.hhcx.model.sns.FriendListResponse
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

import io.reactivex.Observable

import retrofit2.http.Body
import retrofit2.http.POST

//请求路由
interface MyService {

    //初始化app
    @POST("/api/public/init")
    fun initApp(@Body json: String): Observable<BaseResponse<InitInfo>>

    //获取轮播图
    @POST("/api/banner/list")
    fun getBanner(@Body json: String): Observable<BaseResponse<BannerResponse>>

    //获取服务详情
    @POST("/api/goods/getById")
    fun getGoodeDetail(@Body json: String): Observable<BaseResponse<GoodDetailInfo>>

    //获取推荐列表
    @POST("/api/goods/search")
    fun getGoodList(@Body json: String): Observable<BaseResponse<GoodResponse>>

    //获取STS参数
    @POST("/api/public/getsts")
    fun getSts(@Body json: String): Observable<BaseResponse<StsResponse>>

    //获取文章详情
    @POST("/api/banner/getArticleById")
    fun getArticleDetail(@Body json: String): Observable<BaseResponse<ArticleInfo>>

    //获取支持国家简码
    @POST("/api/country/code/getList")
    fun getCountry(@Body json: String): Observable<BaseResponse<CountryResponse>>

    //发送验证码
    @POST("/api/account/getBindValCode")
    fun sendVerifyCode(@Body json: String): Observable<BaseResponse<Any>>

    //登录
    @POST("/api/account/bindUserMobile")
    fun doLogin(@Body json: String): Observable<BaseResponse<TokenResponse>>

    //app登录
    @POST("/api/account/loginByApp")
    fun appLogin(@Body json: String): Observable<BaseResponse<TokenResponse>>

    //app帐号绑定用户
    @POST("/api/account/loginAppBindUser")
    fun doBind(@Body json: String): Observable<BaseResponse<TokenResponse>>

    //获取个人信息
    @POST("/api/user/base/getById")
    fun getUserInfo(@Body json: String): Observable<BaseResponse<UserResponse>>

    //设置个人信息
    @POST("/api/user/base/setNameAndHead")
    fun setUserInfo(@Body json: String): Observable<BaseResponse<Any>>

    //获取收货地址列表
    @POST("/api/user/address/getByUserId")
    fun getAddressList(@Body json: String): Observable<BaseResponse<ArrayList<AddressInfo>>>

    //获取默认收货地址
    @POST("/api/user/address/getUserDefault")
    fun getDefaultAddress(@Body json: String): Observable<BaseResponse<AddressInfo>>

    //获取单个收货地址
    @POST("/api/user/address/getById")
    fun getAddressDetail(@Body json: String): Observable<BaseResponse<AddressInfo>>

    //添加地址
    @POST("/api/user/address/add")
    fun addAddress(@Body json: String): Observable<BaseResponse<Any>>

    //编辑地址
    @POST("/api/user/address/set")
    fun editAddress(@Body json: String): Observable<BaseResponse<Any>>

    //删除地址
    @POST("/api/user/address/delete")
    fun deleteAddress(@Body json: String): Observable<BaseResponse<Any>>

    //获取乘机人列表
    @POST("/api/user/credential/getByUserId")
    fun getPassenger(@Body json: String): Observable<BaseResponse<ArrayList<CertificateInfo>>>

    //删除乘机人
    @POST("/api/user/credential/delete")
    fun deletePassenger(@Body json: String): Observable<BaseResponse<Any>>

    //添加乘机人
    @POST("/api/user/credential/add")
    fun addPassenger(@Body json: String): Observable<BaseResponse<Any>>

    //自营包机
    @POST("/api/aircraft/getLease")
    fun getRentAirplane(@Body json: String): Observable<BaseResponse<ArrayList<AirplaneInfo>>>

    //飞机详情
    @POST("/api/aircraft/getById")
    fun getAirplane(@Body json: String): Observable<BaseResponse<AirplaneInfo>>

    //查询飞机包机价格日历
    @POST("/api/aircraft/getLeasesPrice")
    fun getCharterPrice(@Body json: String): Observable<BaseResponse<ArrayList<AirplaneInfo>>>

    //添加机票需求
    @POST("/api/flight/demand/add")
    fun addRequirement(@Body json: String): Observable<BaseResponse<Any>>

    //机票需求列表
    @POST("/api/flight/demand/lists")
    fun getRequirementList(@Body json: String): Observable<BaseResponse<RequirementResponse>>

    //出港城市
    @POST("/api/flight/departureCity")
    fun getDptCity(@Body json: String): Observable<BaseResponse<ArrayList<String>>>

    //航班列表
    @POST("/api/flight/list")
    fun getFlightList(@Body json: String): Observable<BaseResponse<FlightResponse>>

    //创建订单
    @POST("/api/order/add")
    fun createOrder(@Body json: String): Observable<BaseResponse<OrderResponse>>

    //更新预支付信息
    @POST("/api/order/prepay")
    fun orderPrepay(@Body json: String): Observable<BaseResponse<OrderResponse>>

    //获取订单列表
    @POST("/api/order/search")
    fun getOrderList(@Body json: String): Observable<BaseResponse<OrderListResponse>>

    //获取订单详情
    @POST("/api/order/get")
    fun getOrderDetail(@Body json: String): Observable<BaseResponse<OrderDetailInfo>>

    //确认收货
    @POST("/api/order/confirmReceipt")
    fun confirmReceipt(@Body json: String): Observable<BaseResponse<Any>>

    //取消订单
    @POST("/api/order/cancel")
    fun cancelOrder(@Body json: String): Observable<BaseResponse<CancelOrderResponse>>

    //提交订单快递信息
    @POST("/api/order/returnIssue")
    fun submitExpInfo(@Body json: String): Observable<BaseResponse<Any>>

    //获取物流平台
    @POST("/api/order/getDeliveryCompany")
    fun getExpCompany(@Body json: String): Observable<BaseResponse<ArrayList<ExpCompanyInfo>>>

    //获取订单物流
    @POST("/api/order/getExp")
    fun getExpInfo(@Body json: String): Observable<BaseResponse<ExpResponse>>

    //取消订单退回申请
    @POST("/api/order/cancelApplyReturn")
    fun cancelReturn(@Body json: String): Observable<BaseResponse<Any>>

    //申请退货
    @POST("/api/order/applyReturn")
    fun applyReturn(@Body json: String): Observable<BaseResponse<Any>>

    //取消订单退款申请
    @POST("/api/order/cancelApplyRefund")
    fun cancelRefund(@Body json: String): Observable<BaseResponse<Any>>

    //申请退款
    @POST("/api/order/applyRefund")
    fun applyRefund(@Body json: String): Observable<BaseResponse<Any>>

    //获取主题旅游
    @POST("/api/order/getItineraryList")
    fun getTripList(@Body json: String): Observable<BaseResponse<ArrayList<TripInfo>>>

    //获取主题旅游详情
    @POST("/api/order/getItinerary")
    fun getTripDetail(@Body json: String): Observable<BaseResponse<TripInfo>>

    //设置车牌
    @POST("/api/order/setCarLicense")
    fun setCarNum(@Body json: String): Observable<BaseResponse<Any>>

    //获取所有可用会员卡
    @POST("/api/card/getByType")
    fun getCardList(@Body json: String): Observable<BaseResponse<ArrayList<CardInfo>>>

    //获取会员卡详情
    @POST("/api/card/getDefine")
    fun getCardDetail(@Body json: String): Observable<BaseResponse<CardInfo>>

    //获取我的会员卡
    @POST("/api/card/getByUserId")
    fun getMyVipCard(@Body json: String): Observable<BaseResponse<ArrayList<VipCardInfo>>>

    //会员卡账号判断
    @POST("/api/card/canOrderFlight")
    fun canOrderFlight(@Body json: String): Observable<BaseResponse<CanOrderFlightResponse>>

    //获取会员卡包机权限
    @POST("/api/card/permissions")
    fun getVipPermission(@Body json: String): Observable<BaseResponse<VipPermissionResponse>>

    //获取会员卡权限指定联系人
    @POST("/api/card/getActiveCredentials")
    fun getActiveCer(@Body json: String): Observable<BaseResponse<ArrayList<CertificateInfo>>>

    //激活会员卡
    @POST("/api/card/active")
    fun cardActive(@Body json: String): Observable<BaseResponse<Any>>

    //搜索机场
    @POST("/api/airport/search")
    fun searchAirport(@Body json: String): Observable<BaseResponse<AirportResponse>>

    //获取热点城市
    @POST("/api/airport/hot")
    fun getHotCity(@Body json: String): Observable<BaseResponse<ArrayList<AirportInfo>>>

    //获取座位状态
    @POST("/api/flight/selectSeatData")
    fun getSeatData(@Body json: String): Observable<BaseResponse<SeatResponse>>

    //获取飞机业务
    @POST("/api/aircraft/getSale")
    fun getSoldAirplane(@Body json: String): Observable<BaseResponse<ArrayList<AirplaneInfo>>>

    //获取朋友圈列表
    @POST("/api/bbs/list")
    fun getFriendList(@Body json: String): Observable<BaseResponse<FriendListResponse>>

    //获取朋友圈单个详情
    @POST("/api/bbs/getSubject")
    fun getSnsDetail(@Body json: String): Observable<BaseResponse<SnsInfo>>

    //删除帖子
    @POST("/api/bbs/delSubject")
    fun deleteSubject(@Body json: String): Observable<BaseResponse<Any>>

    //朋友圈点赞
    @POST("/api/bbs/likeSubject")
    fun snsLike(@Body json: String): Observable<BaseResponse<Any>>

    //朋友圈取消点赞
    @POST("/api/bbs/cancelLikeSubject")
    fun snsUnLike(@Body json: String): Observable<BaseResponse<Any>>

    //获取评论列表
    @POST("/api/bbs/listComment")
    fun getCommentList(@Body json: String): Observable<BaseResponse<ArrayList<SnsCommentInfo>>>

    //添加评论
    @POST("/api/bbs/addComment")
    fun addComment(@Body json: String): Observable<BaseResponse<SnsCommentInfo>>

    //删除评论
    @POST("/api/bbs/delComment")
    fun deleteComment(@Body json: String): Observable<BaseResponse<Any>>

    //评论点赞
    @POST("/api/bbs/likeComment")
    fun commentLike(@Body json: String): Observable<BaseResponse<Any>>

    //评论取消点赞
    @POST("/api/bbs/cancelLikeComment")
    fun commentUnLike(@Body json: String): Observable<BaseResponse<Any>>

    //获取子评论
    @POST("/api/bbs/listCommentReply")
    fun getSubCommentList(@Body json: String): Observable<BaseResponse<ArrayList<SnsCommentInfo>>>

    //发布朋友圈
    @POST("/api/bbs/addSubject")
    fun releaseSns(@Body json: String): Observable<BaseResponse<Any>>

    //编辑朋友圈
    @POST("/api/bbs/updateSubject")
    fun editSns(@Body json: String): Observable<BaseResponse<Any>>

    //获取个人朋友圈列表
    @POST("/api/bbs/listMine")
    fun getMySnsList(@Body json: String): Observable<BaseResponse<FriendListResponse>>

    //查询用户评论
    @POST("/api/evaluate/getByOrderAndUser")
    fun getComment(@Body json: String): Observable<BaseResponse<CommentInfo>>

    //提交评论
    @POST("/api/evaluate/add")
    fun releaseComment(@Body json: String): Observable<BaseResponse<Any>>

    //检查版本
    @POST("/api/public/checkVersion")
    fun checkVersion(@Body json: String): Observable<BaseResponse<VersionInfo>>
}
