/*
 * Collects the HTTPS endpoint strings of a versioned REST backend in one place so other classes
 * can refer to each resource by name. Every value shares the same base path, and each resource URL
 * appends one lowercase segment to it with no trailing slash, so callers add any further path or
 * query themselves. Several names resolve to identical strings, so the same endpoint can be
 * reached through more than one constant.
 */
package com.selnenix.core.util;

/**
 * Fields of an interface are implicitly public, static and final, and these are initialized from
 * string literals, so they are constant values that each using class copies in when it is
 * compiled; changing one means recompiling those classes too.
 */
public interface APIURL_V1 {
    /**
     * APIV1_WS_URL_NEW, APIV1_STRIPE and REST_WS_URL all hold the bare base path, so editing one
     * of them leaves the other two pointing at the old address.
     */
    String APIV1_WS_URL_NEW = "https://api.shop-backend.example/api/v1";
    String APIV1_STRIPE = "https://api.shop-backend.example/api/v1";
    String APIV1_AREA_WS_URL_NEW = "https://api.shop-backend.example/api/v1/areas";
    /**
     * Identical to REST_BRANCH_WS_URL, so the two must be kept in step by hand.
     */
    String APIV1_BRANCH_WS_URL_NEW = "https://api.shop-backend.example/api/v1/branches";
    String APIV1_CITY_WS_URL_NEW = "https://api.shop-backend.example/api/v1/cities";
    String REST_WS_URL = "https://api.shop-backend.example/api/v1";
    String REST_BUSINESSCATEGORY_WS_URL = "https://api.shop-backend.example/api/v1/businesscategories";
    String REST_BUSINESSSUBCATEGORY_WS_URL = "https://api.shop-backend.example/api/v1/businesssubcategories";
    String REST_COMPANY_WS_URL = "https://api.shop-backend.example/api/v1/companies";
    String REST_BRANCH_WS_URL = "https://api.shop-backend.example/api/v1/branches";
    String REST_POSTCODE_WS_URL = "https://api.shop-backend.example/api/v1/postcodes";
    String REST_CUSTOMER_WS_URL = "https://api.shop-backend.example/api/v1/customers";
    String REST_ADDRESS_WS_URL = "https://api.shop-backend.example/api/v1/addresses";
    String REST_REVIEW_WS_URL = "https://api.shop-backend.example/api/v1/reviews";
    String REST_TRANSACTION_SEQUENCE_WS_URL = "https://api.shop-backend.example/api/v1/transactionsequences";
    String REST_TRANSIDS_WS_URL = "https://api.shop-backend.example/api/v1/transids";
    String REST_CATAGORY_WS_URL = "https://api.shop-backend.example/api/v1/categories";
    String REST_PRODUCT_WS_URL = "https://api.shop-backend.example/api/v1/products";
    String REST_OPTION_WS_URL = "https://api.shop-backend.example/api/v1/options";
    String REST_MENU_WS_URL = "https://api.shop-backend.example/api/v1/menus";
    String REST_ALLERGY_WS_URL = "https://api.shop-backend.example/api/v1/allergies";
    String REST_SERVICE_WS_URL = "https://api.shop-backend.example/api/v1/services";
    String REST_ORDERRULE_WS_URL = "https://api.shop-backend.example/api/v1/orderdiscountrules";
    String REST_OPENINGTIME_WS_URL = "https://api.shop-backend.example/api/v1/openingtimes";
    String REST_DAYOPENINGTIME_WS_URL = "https://api.shop-backend.example/api/v1/dayopeningtimes";
    String REST_ORDERRULETRANSACTION_WS_URL = "https://api.shop-backend.example/api/v1/orderdiscountruletransactions";
    String REST_PROMOCODERULETRANSACTION_WS_URL = "https://api.shop-backend.example/api/v1/promocodediscountruletransactions";
    String REST_PREORDERING_WS_URL = "https://api.shop-backend.example/api/v1/preorderings";
    String REST_DELIVERYZONE_WS_URL = "https://api.shop-backend.example/api/v1/deliveryzones";
    String REST_IDEMPOTENCYKEY_WS_URL = "https://api.shop-backend.example/api/v1/idempotencykeys";
    String REST_CUSTOMERPASSWORDRESETTOKEN_WS_URL = "https://api.shop-backend.example/api/v1/customerpasswordresettokens";
    String REST_CUSTOMERORDER_WS_URL = "https://api.shop-backend.example/api/v1/customerorders";
    String REST_PAYMENTMETHOD_WS_URL = "https://api.shop-backend.example/api/v1/paymentmethods";
    String REST_APPLICATIONVERSION_WS_URL = "https://api.shop-backend.example/api/v1/applicationversions";
    /**
     * REST_STRIPE_WS_URL and REST_STRIPEUSER_WS_URL use singular segments, unlike most of the
     * plural resource names here.
     */
    String REST_STRIPE_WS_URL = "https://api.shop-backend.example/api/v1/stripe";
    String REST_STRIPEUSER_WS_URL = "https://api.shop-backend.example/api/v1/stripeuser";
    String REST_ONESIGNALCREDENTIALS_WS_URL = "https://api.shop-backend.example/api/v1/onesignalcredentials";
    String REST_PAYPALPAYMENT_WS_URL = "https://api.shop-backend.example/api/v1/paypal";
    String REST_APP_WS_URL = "https://api.shop-backend.example/api/v1/apps";
}
