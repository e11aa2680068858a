/*
 * Holds the REST paths and base addresses the client uses to reach its cloud back end, as
 * constants that an implementing class such as WebApiImpl reads without a prefix. Paths under
 * platform/api/ go to the platform service, whose base is platform or platformTest. Paths under
 * client/ also carry no host and are joined to a base supplied by the caller. Both base addresses
 * end in "/" and nearly all paths lack a leading slash, so plain concatenation gives exactly one
 * separator. Every field is implicitly public, static and final, so values are fixed at compile
 * time and inlined into the classes that read them.
 */
package com.sylalin.sspostd.common;

/**
 * Declares no methods, so implementing it costs nothing and only brings these names into scope.
 */
public interface WebApi {
    // 操作日志上传
    String uploadOperatorLog = "platform/api/Tenant/AddTenantOperationLog";
    // 更新日志
    String getReleaseNoticeMessage = "platform/api/Tenant/GetRecentReleaseRecord";

    // 平台接口地址
    String platform = "https://api.platform.pos-cloud.example/";
    // 测试平台接口地址
    String platformTest = "https://test-api-platform-local.pos-cloud.example/";
    // 收银端获取有效域名列表
    String queryValidDomain = "platform/api/Domain/GetDomainList";
    // 收银端握手
    String shakeHands = "platform/api/clientsystem/shakehands";
    // 收银端检测版本
    String checkVersion = "platform/api/clientsystem/versionnew";
    // 收银端扫码登录获取登录小程序码
    String getLoginCode = "platform/api/ScanCodeLogin/BuildMiniProgramCode";
    // 收银端扫码登录检测登录状态
    String getQrCodeVerifyState = "platform/api/ScanCodeLogin/CheckLogin";

    // 记录协议日志
    String agreementLog = "platform/api/Agreement/AddAgreementLog";
    // 获取最新协议链接
    String getAgreementLink = "platform/api/Agreement/GetAgreementLink";

    // 获取系统参数
    String downloadSystemParam = "client/clientsystem/clientsetting";
    // 获取登录随机数
    String getLoginRandomNumber = "client/clientsystem/GetLoginRandomNumber";
    // 用户登录
    String login = "client/clientsystem/login";
    // 更新密码
    String modifyPassword = "client/clientsystem/updatepass";
    // 获取客户端信息
    String fetchClientInfo = "client/clientsystem/clientinfo";
    // 查询收银端列表
    String queryClientList = "client/clientsystem/posclientslist";
    // 商品批量导入
    String itemBatchImport = "client/ClientItemPackage/ItemBatchCreate";

    // 下载商品分类
    String downloadItemCategory = "client/clientitems/categories";
    // 下载商品品牌
    String downloadItemBrand = "client/clientitems/brands";
    // 获取商品促销
    String downloadPromotions = "client/clientitems/promotionitems";
    // 获取商品促销
    String downloadPromotionsXY = "client/clientitems/androidpromotion";
    // 下载行业模板
    String downloadIndustry = "client/ClientItemPackage/IndustryDownload";
    /**
     * Both ClientItemPackage download paths sit beside the industry download. Like the other
     * client paths they have no leading slash, so they append directly to a base that ends in "/".
     */
    String downloadPackageCategory = "client/ClientItemPackage/ItemPackageCategoryDownload";
    String downloadPackageItemInfos = "client/ClientItemPackage/ItemPackageDownload";
    // 下载商品信息
    String downloadItemInfo = "client/clientitems/ZlibItems";
    // 下载商品多条码
    String downloadItemMultCodes = "client/clientitems/itemmultcodes";
    /**
     * Also served by the ClientItemPackage group, while getItemInfoWithCategory below belongs to
     * the clientitems group used by the other item calls.
     */
    String downloadProvince = "client/ClientItemPackage/ProvinceDownload";
    /**
     * Differs only in the last segment from the other clientitems paths, so a change to that
     * group's prefix must be applied to each of them separately.
     */
    String getItemInfoWithCategory = "client/clientitems/GetItemInfo";
    // 单品查询
    String querySingleItemInfo = "client/clientitems/singleitem";
    // 商品分类更新
    String categoryUpdate = "client/clientitems/CategoryAddOrUpdate";
    // 商品分类删除
    String categoryDelete = "client/clientitems/CategoryDelete";
    // 商品更新
    String updateItemInfo = "client/clientitems/UpdateItems";
    // 批量删除
    String itemBatchDelete = "client/clientitems/ItemBatchDelete";
    // 单品创建
    String buildItemInfo = "client/clientitems/ItemCreate";
    // 下载支付方式
    String downloadPayment = "client/clientitems/payments";
    // 下载操作员
    String downloadOperator = "client/clientitems/Operators";
    // 下载营业员
    String downloadSaleMan = "client/clientbill/salesmangetlist";
    // 云端商品查询
    String cloudItemQuery = "client/clientitems/CloudItemQuery";

    // 获取门店列表
    String getBranchList = "client/clientitems/getbranchlist";
    // 实时库存查询
    String queryItemInfo = "client/clientitems/stockqty";
    // 根据商品ID实时查询门店库存
    String queryStockById = "client/ClientItems/GetStockQtyByItemId";
    // 最近单据查询
    String queryRecentBill = "client/clientbill/getlastbills";
    // 获取热销商品
    String queryTopSeller = "client/clientitems/SellingItemQuery";
    // 报损
    String lossReport = "client/ClientItems/StockAdjustSheet";
    // 商品批量调价
    String batchQuickAdjustPrice = "/client/ClientItems/BatchItemAdjustPrice";

    // 会员信息查询
    String queryMemberInfo = "client/clientmember/memberget";

    // 会员信息模糊查询
    String queryMemberInfoFuzzy = "client/clientmember/membergetquery";
    // 会员修改密码
    String memberPasswordUpdate = "client/clientmember/memberpasswordupdate";
    // 会员充值
    String memberCharge = "client/clientmember/membersaving";
    // 会员信息更新
    String updateMember = "client/clientmember/memberupdate";
    // 会员积分修改
    String memberScoreModify = "client/clientmember/memberscoreupdate";
    // 会员礼品查询
    String queryVipGift = "client/clientmember/giftsget";
    // 会员礼品兑换
    String vipGiftExchange = "client/clientmember/memberscoreexchange";
    // 计次卡查询
    String queryTimeCards = "client/clientmember/membertimescard";
    // 购买计次卡
    String buyTimeCards = "client/clientmember/timescardsale";
    /**
     * Shares the clientmember prefix with the times-card query and purchase paths just above.
     * Renaming that prefix on the server means editing all three.
     */
    String refreshCardshop = "client/clientmember/timescardstorage";
    // 查询会员卡券
    String QueryCouponByMember = "client/ClientCoupon/QueryCouponByMember";
    // 输入卡券号码查询
    String validateCouponByCode = "client/ClientCoupon/ValidateCouponByCode";
    // 购买礼券
    String buyCoupon = "client/clientcoupon/buycoupon";
    // 获取会员充值赠送规则
    String queryVipChargeRule = "client/clientmember/GetMemberTopUpGift";
    // 检查支付会员状态
    String checkMember = "client/clientmember/memberpaycheck";
    // 修改会员余额
    String memberChangePurse = "client/clientmember/memberchange";
    // 获取商品小程序码
    String itemMiniProgramCode = "client/clientbill/GetItemCode";
    // 商品调价
    String quickAdjustPrice = "client/clientitems/itemadjustprice";

    // 交易上传
    String transactionUpload = "client/clientbill/commit";
    // 退货单据查询
    String queryTrans = "client/clientbill/returnquery";
    // 收银对账数据上传
    String uploadCashierCheckoutData = "client/clientbill/UpPosAccont";
    // 核销单据检查
    String checkWriteOffBill = "client/clientbill/checkwriteoffbill";
    // 参数导入
    String paramImport = "client/clientsys/zlibsysparmsdownload";
    // 离线上传
    String offlineTransactionUpload = "client/ClientBill/BillOffCommit";
    // 交易上传状态查询
    String checkTransactionUploadState = "client/clientbill/billcheckquery";
    // 修改微信订单状态
    String changeWeiXinOrderStatus = "client/clientbill/billwechatupdate";
    // 查询微信订单
    String queryWeiXinOrder = "client/clientbill/billwechatquery";
    // 阿里订单上传
    String aliOrderUpload = "platform/api/IOT/SendOrder";
    // 日结单保存审核
    String saveDateClear = "client/ClientDailyClear/SaveAndApproveDailyClearSheet";
    // 盘点单提交
    String stocktaking = "client/ClientInventory/CheckInventory";
    // 参数导出
    String paramExport = "client/clientsys/sysparmsupload";

    // 获取广告图
    String getAdImageUrls = "client/SelfServiceCashier/GetAdvertisement";
    /**
     * These self-service cashier paths each fetch one stored setting group from the
     * SelfServiceCashier prefix: barcode scale, shopping bag item and logo.
     */
    String getBarcodeScaleSetting = "client/SelfServiceCashier/GetBarcodeScaleSetting";
    String getShoppingBagItemSetting = "client/SelfServiceCashier/GetShoppingBagItemSetting";
    String getShopLogo = "client/SelfServiceCashier/GetLogoSetting";
    /**
     * Both ClientWechatMall paths work on coupons, one searching and one using. They are relative
     * like the rest, so they need the same base address as the client paths.
     */
    String wxShopCouponCheck = "client/ClientWechatMall/SearchCoupon";
    String wxShopUseCoupon = "client/ClientWechatMall/UseCoupon";

    // 查询会员寄存商品
    String memberItemStorageGet = "client/ClientMember/MemberItemStorageGet";
    // 会员领取寄存商品
    String memberItemStorageTakeOut = "client/ClientMember/MemberItemStorageTakeOut";
    // 会员商品寄存
    String memberItemStorageSave = "client/ClientMember/MemberItemStorageSave";
    // 会员商品批量寄存
    String memberItemStorageBatchSave = "client/ClientMember/MemberItemStorageBatchSave";
    // 会员商品寄存流水查询
    String memberItemStorageHistory = "client/clientmember/memberitemstoragehistory";

    /**
     * A compile-time constant false. Because interface fields are inlined, changing it requires
     * rebuilding every class that reads it before the switch takes effect.
     */
    boolean useTestPlatform = false;
}
