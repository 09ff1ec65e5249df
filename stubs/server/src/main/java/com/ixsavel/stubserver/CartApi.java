package com.ixsavel.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Buying: the cart, checkout, orders and the sellers' payment gateway accounts, and the stand-in payment page
 * that the app opens after checkout with its success and cancel URLs.
 * Tables: "cart" (a line per item: userid, item_id, item_type, qty, seller_id, seller_type; its id is the
 * OrderItemId), "checkout_drafts" (delivery and payment choices a buyer saved for a seller), "orders" (buyer_id,
 * seller_id, seller_type, seller_user_id, items, amounts, delivery, OrderStatusInd 1 new / 2 completed /
 * 3 cancelled, PaymentStatusInd 1 unpaid / 2 paid), "payments" (an online payment of orders: token, order_ids,
 * status pending / paid / cancelled) and "payment_gateways" (userid, PaymentGatewayId, paypalemail = merchant
 * e-mail, PaypalCurrencyCountryId, UserPaymentGatewayNickName, UserPaymentGatewayDefaultInd). A seller is the
 * business profile an item belongs to, else the user who listed it. Amounts are in the items' currency; the
 * cart total is converted to the buyer's currency with data/currency_rates.json.
 */
final class CartApi {

    /** PaymentGatewayId of "pay the seller directly" (AppConstants.PAYMENT_DIRECT_SELLER). */
    static final String PAY_SELLER = "5";
    /** The v1 checkout's (CheckOutActivity) payment method for paying the seller directly; its "1" is PayPal. */
    static final String V1_PAY_SELLER = "2";
    static final String USER = "User";
    private static final int ORDERS_PER_PAGE = 10;
    private static final String[] ORDER_STATUS = {"", "New", "Completed", "Cancelled"};
    private static final String[] PAYMENT_STATUS = {"", "Unpaid", "Paid"};
    private static final String[] DELIVERY_KEYS = {"delivery_phone", "delivery_email", "delivery_instructions",
            "delivery_address", "delivery_street_address", "delivery_area", "delivery_city", "delivery_state",
            "delivery_postcode", "delivery_country"};

    private CartApi() {
    }

    static void register(Router router) {
        router.api("atc", CartApi::addToCart);
        router.api("dfc", CartApi::deleteFromCart);
        router.api("checkout", CartApi::checkout);
        router.api("savecheckout", CartApi::saveCheckout);
        router.api("myorders", CartApi::myOrders);
        router.api("orderdetails", CartApi::orderDetails);
        router.api("processorder", CartApi::processOrder);
        router.api("userpaymentgateways", CartApi::userPaymentGateways);
        router.api("mypaymentgateways", CartApi::myPaymentGateways);
        router.apiRaw("paymentpage", CartApi::paymentPage);
        router.apiRaw("updatepayment", r -> settlePayment(r, true));
        router.apiRaw("cancelpayment", r -> settlePayment(r, false));
    }

    // ---------------------------------------------------------------------------------------- sellers

    /** The seller of a listing: {seller_type, seller_id}. */
    static String[] sellerOf(JSONObject listing) {
        String business = Listings.parentId(listing);
        return business.isEmpty() ? new String[]{USER, listing.getString("userid")}
                : new String[]{Listings.BUSINESS, business};
    }

    /** The user who sells as the seller: the user, or the owner of the business profile. */
    static String sellerUserId(Store store, String sellerType, String sellerId) {
        if (Listings.BUSINESS.equals(sellerType)) {
            JSONObject business = Listings.find(store, sellerId);
            return business == null ? "" : business.getString("userid");
        }
        return sellerId;
    }

    static String sellerName(Store store, String sellerType, String sellerId) {
        if (Listings.BUSINESS.equals(sellerType)) {
            JSONObject business = Listings.find(store, sellerId);
            return business == null ? "" : Listings.name(business);
        }
        return Listings.Users.fullName(Listings.Users.byId(store, sellerId));
    }

    /** A delivery or shop field of a listing; a product takes the ones it lacks from its business's digital shop. */
    static String shopField(Store store, JSONObject listing, String key) {
        String value = Listings.field(listing, key);
        JSONObject business = Listings.find(store, Listings.parentId(listing));
        if (value.isEmpty() && business != null) {
            JSONObject shop = business.getJSONObject("f").optJSONObject("digitalShopElem");
            value = shop != null && shop.optString(key).length() > 0 ? shop.optString(key) : Listings.field(business, key);
        }
        return value;
    }

    /**
     * The gateway account a seller takes payments with: the one the items name (UserPaymentGatewayId of the
     * post or of the business shop), else the seller's default account, else the seller's first; null if none.
     */
    static JSONObject sellerGateway(Store store, List<JSONObject> listings, String sellerUserId) {
        for (JSONObject listing : listings) {
            JSONObject gateway = Listings.Users.paymentGateway(store, shopField(store, listing, "UserPaymentGatewayId"));
            if (gateway != null && sellerUserId.equals(gateway.optString("userid"))) {
                return gateway;
            }
        }
        JSONObject first = null;
        for (JSONObject gateway : gatewaysOf(store, sellerUserId)) {
            if ("1".equals(gateway.optString("UserPaymentGatewayDefaultInd"))) {
                return gateway;
            }
            first = first == null ? gateway : first;
        }
        return first;
    }

    static List<JSONObject> gatewaysOf(Store store, String userId) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject gateway : store.table("payment_gateways").values()) {
            if (userId.equals(gateway.optString("userid"))) {
                list.add(gateway);
            }
        }
        return list;
    }

    static String gatewayTypeName(Store store, String paymentGatewayId) {
        return Listings.Ref.desc(store, "PaymentGateway", "PaymentGatewayId", paymentGatewayId, "PaymentGatewayName", "");
    }

    /** How a gateway account is shown: its nickname, else its gateway's name. */
    static String gatewayName(Store store, JSONObject gateway) {
        if (gateway == null) {
            return "";
        }
        String nick = gateway.optString("UserPaymentGatewayNickName");
        return nick.isEmpty() ? gatewayTypeName(store, gateway.optString("PaymentGatewayId")) : nick;
    }

    // ---------------------------------------------------------------------------------------- money

    static String amount(double value) {
        return String.format(Locale.ROOT, "%.2f", value);
    }

    /** The currency (CountryXRef row) a listing's price is in, or null. */
    static JSONObject currencyOf(Store store, JSONObject listing) {
        String country = shopField(store, listing, "PostCurrencyCountryId");
        if (country.isEmpty()) {
            country = shopField(store, listing, "PaypalCurrencyCountryId");
        }
        return Listings.Ref.row(store, "CountryXRef", "CountryId", country);
    }

    /** How many units of the buyer's currency one unit of the item's currency is worth; 1 when either is unknown. */
    static double convertRate(Store store, String from, String to) throws Exception {
        JSONObject rates = ((JSONObject) store.readData("currency_rates.json")).getJSONObject("rates");
        if (from.equals(to) || !rates.has(from) || !rates.has(to)) {
            return 1;
        }
        return rates.getDouble(to) / rates.getDouble(from);
    }

    /** The delivery charge of a listing to a country: country-wide or international as its option says. */
    static double deliveryCharge(Store store, JSONObject listing, String deliveryCountry) {
        String option = shopField(store, listing, "DeliveryChargeOptionInd");
        double countryWide = Listings.toDouble(shopField(store, listing, "CountryWideDeliveryChargeAmt"));
        double international = Listings.toDouble(shopField(store, listing, "InternationalDeliveryChargeAmt"));
        boolean sameCountry = SearchApi.sameCountry(store, deliveryCountry, shopField(store, listing, "country"));
        switch (option) {
            case DeliveryCodes.COUNTRY_WIDE:
                return countryWide;
            case DeliveryCodes.INTERNATIONAL:
                return international;
            case DeliveryCodes.COUNTRY_WIDE_INTERNATIONAL:
                return sameCountry ? countryWide : international;
            default:
                return 0;
        }
    }

    /** Delivery option and charge type codes of the client (AppConstants). */
    private static final class DeliveryCodes {
        static final String COUNTRY_WIDE = "3", INTERNATIONAL = "4", COUNTRY_WIDE_INTERNATIONAL = "5", PER_ORDER = "2";
    }

    // ---------------------------------------------------------------------------------------- cart

    /** {item:[{id, item_type, item_qty}], mode:"add"}: adds the items (to the quantity already there). */
    private static JSONObject addToCart(Request request) {
        JSONObject user = request.requireUser();
        JSONArray items = request.data().optJSONArray("item");
        if (!"add".equals(request.json().optString("mode")) || items == null || items.length() == 0) {
            throw new ApiError("invalid_request", "Give the items to add.");
        }
        List<JSONObject> listings = new ArrayList<>();
        List<Integer> quantities = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            JSONObject listing = Listings.find(request.store, item.optString("id"));
            if (listing == null) {
                throw new ApiError("not_found", "This item no longer exists.");
            }
            Listings.expireIfDue(listing);
            if (!Listings.ACTIVE.equals(listing.optString("status"))) {
                throw new ApiError("not_available", "This item is no longer offered.");
            }
            if (user.getString("id").equals(sellerUserId(request.store, sellerOf(listing)[0], sellerOf(listing)[1]))) {
                throw new ApiError("own_item", "You can not buy your own item.");
            }
            int qty = (int) Listings.toLong(item.optString("item_qty"));
            if (qty < 1) {
                throw new ApiError("invalid_quantity", "Please enter a quantity of at least 1.");
            }
            listings.add(listing);
            quantities.add(qty);
        }
        String[] seller = null;
        for (int i = 0; i < listings.size(); i++) {
            JSONObject listing = listings.get(i);
            seller = sellerOf(listing);
            JSONObject line = null;
            for (JSONObject row : request.store.table("cart").values()) {
                if (user.getString("id").equals(row.optString("userid")) && listing.getString("id").equals(row.optString("item_id"))) {
                    line = row;
                }
            }
            if (line == null) {
                line = request.store.insert("cart", new JSONObject().put("userid", user.getString("id"))
                        .put("item_id", listing.getString("id")).put("item_type", listing.getString("type")).put("qty", 0)
                        .put("seller_type", seller[0]).put("seller_id", seller[1]).put("date", Listings.now()));
            }
            line.put("qty", line.getInt("qty") + quantities.get(i));
        }
        return new JSONObject().put("data", new JSONObject().put("status", "success")
                .put("seller_type", seller[0]).put("seller_id", seller[1]));
    }

    /** {item:[{OrderItemId}]}: removes the buyer's cart lines. */
    private static JSONObject deleteFromCart(Request request) {
        JSONObject user = request.requireUser();
        JSONArray items = request.data().optJSONArray("item");
        List<String> ids = new ArrayList<>();
        for (int i = 0; items != null && i < items.length(); i++) {
            String id = items.getJSONObject(i).optString("OrderItemId");
            JSONObject line = request.store.table("cart").get(id);
            if (line == null || !user.getString("id").equals(line.optString("userid"))) {
                String reason = "This item is no longer in your cart.";
                return new JSONObject().put("code", "not_in_cart").put("reason", reason).put("data", new JSONObject()
                        .put("status", "failed").put("code", "not_in_cart").put("reason", reason));
            }
            ids.add(id);
        }
        for (String id : ids) {
            request.store.table("cart").remove(id);
        }
        return new JSONObject().put("data", new JSONObject().put("status", "success"));
    }

    /** The buyer's cart lines whose item still exists, by seller ("type/id"), of one seller when one is given. */
    static Map<String, List<JSONObject>> cartBySeller(Store store, String userId, String sellerType, String sellerId) {
        Map<String, List<JSONObject>> groups = new LinkedHashMap<>();
        for (JSONObject line : new ArrayList<>(store.table("cart").values())) {
            if (!userId.equals(line.optString("userid"))) {
                continue;
            }
            if (Listings.find(store, line.optString("item_id")) == null) {
                store.table("cart").remove(line.getString("id"));
                continue;
            }
            if (sellerId == null || (sellerId.equals(line.optString("seller_id")) && sellerType.equals(line.optString("seller_type")))) {
                groups.computeIfAbsent(line.getString("seller_type") + "/" + line.getString("seller_id"), k -> new ArrayList<>()).add(line);
            }
        }
        return groups;
    }

    /**
     * The item lines of cart lines as checkout and orders show them, delivered to the country. A per-order delivery
     * charge (DeliveryChargeTypeId 2) is counted on the first line that has one.
     */
    static JSONArray itemLines(Store store, List<JSONObject> lines, String deliveryCountry) {
        JSONArray items = new JSONArray();
        boolean perOrderCharged = false;
        for (JSONObject line : lines) {
            JSONObject listing = Listings.find(store, line.getString("item_id"));
            JSONObject currency = currencyOf(store, listing);
            String chargeType = shopField(store, listing, "DeliveryChargeTypeId");
            double charge = deliveryCharge(store, listing, deliveryCountry);
            if (DeliveryCodes.PER_ORDER.equals(chargeType) && charge > 0) {
                charge = perOrderCharged ? 0 : charge;
                perOrderCharged = true;
            }
            JSONObject image = Listings.mainImage(listing);
            items.put(new JSONObject().put("OrderItemId", line.getString("id")).put("item_id", listing.getString("id"))
                    .put("item_type", listing.getString("type")).put("item_type_name", Listings.type(listing.getString("type")).label)
                    .put("item_name", Listings.name(listing)).put("item_price", amount(Listings.toDouble(Listings.price(listing))))
                    .put("item_qty", String.valueOf(line.getInt("qty")))
                    .put("CurrencyCode", currency == null ? "" : currency.getString("CurrencyCode"))
                    .put("CurrencySymbol", currency == null ? "" : currency.getString("CurrencySymbol"))
                    .put("DeliveryChargeAmt", amount(charge))
                    .put("DeliveryChargeOptionInd", shopField(store, listing, "DeliveryChargeOptionInd"))
                    .put("DeliveryChargeTypeId", chargeType).put("OrderItemTaxRatePerc", "0")
                    .put("item_image", new JSONObject().put("title", image == null ? "" : image.optString("title"))
                            .put("image_thumb", image == null ? "" : image.optString("image_thumb"))
                            .put("image_medium", image == null ? "" : image.optString("image_medium"))
                            .put("image_full", image == null ? "" : image.optString("image_full"))));
        }
        return items;
    }

    private static List<JSONObject> listingsOf(Store store, List<JSONObject> lines) {
        List<JSONObject> listings = new ArrayList<>();
        for (JSONObject line : lines) {
            listings.add(Listings.find(store, line.getString("item_id")));
        }
        return listings;
    }

    static JSONObject draftOf(Store store, String userId, String sellerType, String sellerId) {
        for (JSONObject draft : store.table("checkout_drafts").values()) {
            if (userId.equals(draft.optString("userid")) && sellerType.equals(draft.optString("seller_type"))
                    && sellerId.equals(draft.optString("seller_id"))) {
                return draft;
            }
        }
        return null;
    }

    /** A delivery field of the checkout: the one the buyer saved, else the buyer's own (address, phone, e-mail). */
    private static String delivery(JSONObject draft, JSONObject buyer, String key) {
        if (draft != null && draft.optString(key).length() > 0) {
            return draft.optString(key);
        }
        switch (key) {
            case "delivery_phone":
                return buyer.optString("mobilenumber");
            case "delivery_email":
                return buyer.optString("email");
            case "delivery_instructions":
                return "";
            case "delivery_address":
                return draft != null && draft.optString("delivery_street_address").length() > 0 ? "" : buyer.optString("address");
            default:
                return buyer.optString(key.substring("delivery_".length()));
        }
    }

    /** Where the buyer has things delivered: the saved delivery country, else the buyer's (or home) country. */
    private static String deliveryCountry(Store store, JSONObject draft, JSONObject buyer) throws Exception {
        String country = delivery(draft, buyer, "delivery_country");
        return country.isEmpty() ? RefDataApi.countryOf(store, buyer).getString("CountryIso3Code") : country;
    }

    /** The one-line delivery address: the address given as a whole, else its parts joined. */
    private static String deliveryAddress(JSONObject source) {
        if (source.optString("delivery_address").length() > 0) {
            return source.optString("delivery_address");
        }
        List<String> parts = new ArrayList<>();
        for (String key : new String[]{"delivery_street_address", "delivery_area", "delivery_city", "delivery_state",
                "delivery_postcode", "delivery_country"}) {
            if (source.optString(key).length() > 0) {
                parts.add(source.optString(key));
            }
        }
        return String.join(", ", parts);
    }

    /** {seller_id, seller_type} (v2) or {checkout_type} (v1, every seller): the cart ready for checkout. */
    private static JSONObject checkout(Request request) throws Exception {
        JSONObject user = request.requireUser();
        Store store = request.store;
        JSONObject data = request.data();
        String sellerId = data.optString("seller_id");
        Map<String, List<JSONObject>> groups = cartBySeller(store, user.getString("id"),
                data.optString("seller_type", USER), sellerId.isEmpty() ? null : sellerId);
        JSONObject buyerCountry = RefDataApi.countryOf(store, user);
        String buyerCurrency = buyerCountry.getString("CurrencyCode");
        JSONArray sellers = new JSONArray();
        Map<String, Double> rates = new LinkedHashMap<>();
        rates.put(buyerCurrency, 1.0);
        double total = 0;
        for (List<JSONObject> lines : groups.values()) {
            JSONObject seller = sellerBlock(store, user, lines);
            if ("wo_paypal".equals(data.optString("checkout_type"))) {
                seller.put("PaymentTypeInd", V1_PAY_SELLER);
            }
            JSONArray items = seller.getJSONArray("seller_items");
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                double rate = convertRate(store, item.getString("CurrencyCode"), buyerCurrency);
                rates.put(item.getString("CurrencyCode"), rate);
                total += (Double.parseDouble(item.getString("item_price")) * Integer.parseInt(item.getString("item_qty"))
                        + Double.parseDouble(item.getString("DeliveryChargeAmt"))) * rate;
            }
            sellers.put(seller);
        }
        JSONArray currencyRates = new JSONArray();
        for (Map.Entry<String, Double> rate : rates.entrySet()) {
            currencyRates.put(new JSONObject().put("CurrencyCode", rate.getKey()).put("ConvertRate", rate.getValue()));
        }
        JSONObject out = new JSONObject().put("buyer_details", new JSONObject().put("CurrencyCode", buyerCurrency)
                .put("CurrencySymbol", buyerCountry.getString("CurrencySymbol")))
                .put("cart_total", amount(total)).put("currency_rates", currencyRates);
        if (sellers.length() > 0) {
            out.put("sellers", sellers);
        }
        return out;
    }

    /** One seller of the checkout: items, value, delivery choices and the payment gateways on offer. */
    private static JSONObject sellerBlock(Store store, JSONObject buyer, List<JSONObject> lines) throws Exception {
        String type = lines.get(0).getString("seller_type"), id = lines.get(0).getString("seller_id");
        String sellerUserId = sellerUserId(store, type, id);
        JSONObject draft = draftOf(store, buyer.getString("id"), type, id);
        JSONObject gateway = sellerGateway(store, listingsOf(store, lines), sellerUserId);
        JSONObject saved = draft == null ? null : Listings.Users.paymentGateway(store, draft.optString("UserPaymentGatewayId"));
        JSONArray items = itemLines(store, lines, deliveryCountry(store, draft, buyer));
        double value = 0;
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            value += Double.parseDouble(item.getString("item_price")) * Integer.parseInt(item.getString("item_qty"));
            item.put("PaypalEnableInd", gateway == null ? "0" : "1").put("PaypalEmail", Listings.Users.str(gateway, "paypalemail"));
        }
        JSONObject address = new JSONObject();
        for (String key : DELIVERY_KEYS) {
            address.put(key, delivery(draft, buyer, key));
        }
        JSONObject business = Listings.BUSINESS.equals(type) ? Listings.find(store, id) : null;
        return new JSONObject().put("seller_id", id).put("seller_type", type).put("seller_name", sellerName(store, type, id))
                .put("business_name", business == null ? "" : Listings.name(business))
                .put("business_address", business == null ? "" : Listings.field(business, "address"))
                .put("seller_items_value", amount(value))
                .put("PaymentTypeInd", gateway == null ? PAY_SELLER : gateway.optString("PaymentGatewayId"))
                .put("OrderDeliveryAddress", deliveryAddress(address))
                .put("OrderDeliveryStreetAddress", address.getString("delivery_street_address"))
                .put("OrderDeliveryArea", address.getString("delivery_area"))
                .put("OrderDeliveryCity", address.getString("delivery_city"))
                .put("OrderDeliveryState", address.getString("delivery_state"))
                .put("OrderDeliveryPostCode", address.getString("delivery_postcode"))
                .put("OrderDeliveryCountry", address.getString("delivery_country"))
                .put("OrderDeliveryInstructions", address.getString("delivery_instructions"))
                .put("OrderPhoneNumber", address.getString("delivery_phone"))
                .put("OrderEmailAddress", address.getString("delivery_email"))
                .put("UserPaymentGatewayId", gateway == null ? "" : gateway.getString("id"))
                .put("PaymentGatewayName", gatewayName(store, gateway))
                .put("SavedUserPaymentGatewayId", saved == null ? "" : saved.getString("id"))
                .put("SavedUserPaymentGatewayName", gatewayName(store, saved))
                .put("seller_items", items);
    }

    // ---------------------------------------------------------------------------------------- checkout

    /**
     * {sellers:[{seller_id, delivery_*, payment_method|UserPaymentGatewayId, seller_items:[{OrderItemId, item_qty,
     * ...}]}], mode:"save"|"checkout"}: "save" keeps the quantities and the delivery and payment choices; "checkout"
     * also places an order per seller (prices and charges as the server has them). Orders paid online get a payment
     * (paymentUrlMini, successUrl, cancelUrl); paying the seller directly leaves them unpaid for the seller to mark.
     */
    private static JSONObject saveCheckout(Request request) throws Exception {
        JSONObject user = request.requireUser();
        Store store = request.store;
        String mode = request.json().optString("mode");
        if (!mode.equals("save") && !mode.equals("checkout")) {
            throw EngagementApi.failed("invalid_mode", "Give the mode save or checkout.");
        }
        JSONArray sellers = request.data().optJSONArray("sellers");
        if (sellers == null || sellers.length() == 0) {
            throw EngagementApi.failed("cart_empty", "Your cart is empty.");
        }
        List<List<JSONObject>> plannedLines = new ArrayList<>();
        List<JSONObject> plannedGateways = new ArrayList<>();
        for (int s = 0; s < sellers.length(); s++) {
            JSONObject seller = sellers.getJSONObject(s);
            JSONArray items = seller.optJSONArray("seller_items");
            List<JSONObject> lines = new ArrayList<>();
            for (int i = 0; items != null && i < items.length(); i++) {
                JSONObject line = store.table("cart").get(items.getJSONObject(i).optString("OrderItemId"));
                if (line == null || !user.getString("id").equals(line.optString("userid"))
                        || Listings.find(store, line.optString("item_id")) == null) {
                    throw EngagementApi.failed("not_in_cart", "An item is no longer in your cart.");
                }
                if (Listings.toLong(items.getJSONObject(i).optString("item_qty")) < 1) {
                    throw EngagementApi.failed("invalid_quantity", "Please enter a quantity of at least 1.");
                }
                lines.add(line);
            }
            if (lines.isEmpty()) {
                throw EngagementApi.failed("cart_empty", "Your cart is empty.");
            }
            String method = seller.has("UserPaymentGatewayId") ? seller.optString("UserPaymentGatewayId")
                    : seller.optString("payment_method");
            if (items.getJSONObject(0).has("PaypalEnableInd") && method.equals(V1_PAY_SELLER)) {
                method = PAY_SELLER;
            }
            JSONObject gateway = null;
            if (mode.equals("checkout") && !method.isEmpty() && !method.equals(PAY_SELLER)) {
                String sellerUserId = sellerUserId(store, lines.get(0).getString("seller_type"), lines.get(0).getString("seller_id"));
                gateway = Listings.Users.paymentGateway(store, method);
                if (gateway == null || !sellerUserId.equals(gateway.optString("userid"))) {
                    gateway = sellerGateway(store, listingsOf(store, lines), sellerUserId);
                }
                if (gateway == null) {
                    throw EngagementApi.failed("no_gateway", "This seller takes no online payment; please choose to pay the seller directly.");
                }
            }
            plannedLines.add(lines);
            plannedGateways.add(gateway);
        }
        List<JSONObject> online = new ArrayList<>();
        JSONArray orderIds = new JSONArray();
        for (int s = 0; s < sellers.length(); s++) {
            JSONObject seller = sellers.getJSONObject(s);
            List<JSONObject> lines = plannedLines.get(s);
            JSONArray items = seller.getJSONArray("seller_items");
            for (int i = 0; i < items.length(); i++) {
                lines.get(i).put("qty", (int) Listings.toLong(items.getJSONObject(i).optString("item_qty")));
            }
            JSONObject draft = saveDraft(store, user, lines.get(0), seller);
            if (mode.equals("checkout")) {
                JSONObject order = placeOrder(store, user, lines, draft, plannedGateways.get(s));
                orderIds.put(order.getString("id"));
                if (plannedGateways.get(s) != null) {
                    online.add(order);
                }
            }
        }
        JSONObject out = new JSONObject().put("status", "success");
        if (mode.equals("checkout")) {
            out.put("OrderIds", orderIds);
        }
        if (!online.isEmpty()) {
            JSONArray ids = new JSONArray();
            for (JSONObject order : online) {
                ids.put(order.getString("id"));
            }
            String token = UUID.randomUUID().toString().replace("-", "");
            JSONObject payment = store.insert("payments", new JSONObject().put("token", token).put("order_ids", ids)
                    .put("userid", user.getString("id")).put("status", "pending").put("date", Listings.now()));
            for (JSONObject order : online) {
                order.put("payment_id", payment.getString("id"));
            }
            String base = "https://" + request.headers.getFirst("Host") + Router.BASE_PATH;
            out.put("paymentUrlMini", base + "/paymentpage?token=" + token)
                    .put("successUrl", base + "/updatepayment?token=" + token)
                    .put("cancelUrl", base + "/cancelpayment?token=" + token);
        }
        return out;
    }

    /** Keeps the buyer's delivery and payment choices for the seller of the lines. */
    private static JSONObject saveDraft(Store store, JSONObject user, JSONObject line, JSONObject seller) {
        JSONObject draft = draftOf(store, user.getString("id"), line.getString("seller_type"), line.getString("seller_id"));
        if (draft == null) {
            draft = store.insert("checkout_drafts", new JSONObject().put("userid", user.getString("id"))
                    .put("seller_type", line.getString("seller_type")).put("seller_id", line.getString("seller_id")));
        }
        for (String key : DELIVERY_KEYS) {
            if (seller.opt(key) instanceof String) {
                draft.put(key, seller.getString(key));
            }
        }
        if (seller.has("delivery_street_address") && !seller.has("delivery_address")) {
            draft.put("delivery_address", "");
        }
        draft.put("UserPaymentGatewayId", seller.has("UserPaymentGatewayId") ? seller.optString("UserPaymentGatewayId")
                : seller.optString("payment_method"));
        return draft;
    }

    /**
     * Turns a seller's cart lines into an order (amounts in the currency of its first item): cart emptied, stock
     * sold, rating reminders made, seller told.
     */
    private static JSONObject placeOrder(Store store, JSONObject buyer, List<JSONObject> lines, JSONObject draft, JSONObject gateway)
            throws Exception {
        String type = lines.get(0).getString("seller_type"), id = lines.get(0).getString("seller_id");
        JSONArray items = itemLines(store, lines, deliveryCountry(store, draft, buyer));
        JSONObject first = items.getJSONObject(0);
        double value = 0, charges = 0;
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            double rate = convertRate(store, item.getString("CurrencyCode"), first.getString("CurrencyCode"));
            value += Double.parseDouble(item.getString("item_price")) * Integer.parseInt(item.getString("item_qty")) * rate;
            charges += Double.parseDouble(item.getString("DeliveryChargeAmt")) * rate;
        }
        JSONObject order = new JSONObject().put("buyer_id", buyer.getString("id")).put("seller_type", type).put("seller_id", id)
                .put("seller_user_id", sellerUserId(store, type, id)).put("OrderDate", Listings.now()).put("items", items)
                .put("CurrencyCode", first.getString("CurrencyCode")).put("CurrencySymbol", first.getString("CurrencySymbol"))
                .put("OrderValueAmt", amount(value)).put("OrderDeliveryChargeAmt", amount(charges)).put("OrderTaxAmt", amount(0))
                .put("OrderTotalAmt", amount(value + charges))
                .put("PaymentTypeInd", gateway == null ? PAY_SELLER : gateway.optString("PaymentGatewayId"))
                .put("UserPaymentGatewayId", gateway == null ? "" : gateway.getString("id"))
                .put("OrderStatusInd", "1").put("PaymentStatusInd", "1").put("payment_id", "");
        for (String key : DELIVERY_KEYS) {
            order.put(key, delivery(draft, buyer, key));
        }
        order.put("OrderDeliveryAddress", deliveryAddress(order));
        store.insert("orders", order);
        for (JSONObject line : lines) {
            store.table("cart").remove(line.getString("id"));
            JSONObject listing = Listings.find(store, line.getString("item_id"));
            listing.put("sold", listing.optInt("sold") + line.getInt("qty"));
        }
        store.table("checkout_drafts").remove(draft.getString("id"));
        RatingApi.remindersFor(store, order);
        JSONObject seller = Listings.Users.byId(store, order.getString("seller_user_id"));
        if (seller != null) {
            store.sendMessage("email", seller.optString("email"), "New order " + order.getString("id"),
                    Listings.Users.fullName(buyer) + " ordered " + itemNames(order) + " for " + order.getString("OrderTotalAmt")
                            + " " + order.getString("CurrencyCode") + ".");
            MessageApi.ratingPrompt(store, seller, buyer, RatingApi.reminderOf(store, order.getString("id"), buyer.getString("id"))
                    .getString("id"), "How was your order of " + itemNames(order) + "? Tap here to rate " + Listings.Users.fullName(seller) + ".");
        }
        return order;
    }

    static String itemNames(JSONObject order) {
        List<String> names = new ArrayList<>();
        JSONArray items = order.getJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            names.add(items.getJSONObject(i).getString("item_name"));
        }
        return String.join(", ", names);
    }

    // ---------------------------------------------------------------------------------------- payment

    private static JSONObject paymentByToken(Request request) {
        String token = request.query.getOrDefault("token", "");
        for (JSONObject payment : request.store.table("payments").values()) {
            if (!token.isEmpty() && token.equals(payment.optString("token"))) {
                return payment;
            }
        }
        return null;
    }

    private static List<JSONObject> ordersOf(Store store, JSONObject payment) {
        List<JSONObject> orders = new ArrayList<>();
        JSONArray ids = payment.getJSONArray("order_ids");
        for (int i = 0; i < ids.length(); i++) {
            JSONObject order = store.table("orders").get(ids.getString(i));
            if (order != null) {
                orders.add(order);
            }
        }
        return orders;
    }

    private static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static RawEndpoint.Reply page(int status, String title, String body) {
        String text = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" "
                + "content=\"width=device-width, initial-scale=1\"><title>" + html(title) + "</title></head><body>"
                + "<h2>" + html(title) + "</h2>" + body + "</body></html>";
        return new RawEndpoint.Reply(status, "text/html; charset=utf-8", text.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    /**
     * The payment page (paymentUrlMini): the orders to pay and two links, to pay (the success URL) and to cancel
     * (the cancel URL); the app's web view watches for those URLs.
     */
    private static RawEndpoint.Reply paymentPage(Request request) {
        JSONObject payment = paymentByToken(request);
        if (payment == null) {
            return page(404, "Payment not found", "<p>This payment does not exist.</p>");
        }
        StringBuilder body = new StringBuilder();
        for (JSONObject order : ordersOf(request.store, payment)) {
            body.append("<p>").append(html(sellerName(request.store, order.getString("seller_type"), order.getString("seller_id"))))
                    .append(": ").append(html(itemNames(order))).append("<br><b>").append(html(order.getString("OrderTotalAmt")))
                    .append(" ").append(html(order.getString("CurrencyCode"))).append("</b></p>");
        }
        if (!"pending".equals(payment.getString("status"))) {
            body.append("<p>This payment is ").append(html(payment.getString("status"))).append(".</p>");
        } else {
            String query = "?token=" + payment.getString("token");
            // The Pay now link goes straight to the success URL with the token, so the orders
            // become paid without any money being taken. A real gateway such as PayPal charges the
            // buyer on its own page before it sends the browser back to the success URL.
            body.append("<p><a href=\"").append(Router.BASE_PATH).append("/updatepayment").append(query)
                    .append("\">Pay now</a></p><p><a href=\"").append(Router.BASE_PATH).append("/cancelpayment").append(query)
                    .append("\">Cancel</a></p>");
        }
        return page(200, "Payment", body.toString());
    }

    /**
     * The success (paid) or cancel URL of a payment, called by the web view and then by the app with its login.
     * Paying marks the orders paid for buyer and seller; cancelling cancels them and puts their items back in the
     * cart. A payment is settled once; later calls answer its state.
     */
    private static RawEndpoint.Reply settlePayment(Request request, boolean paid) {
        Store store = request.store;
        JSONObject payment = paymentByToken(request);
        if (payment == null) {
            return page(404, "Payment not found", "<p>This payment does not exist.</p>");
        }
        if (request.user != null && !request.user.getString("id").equals(payment.getString("userid"))) {
            throw new ApiError("not_your_payment", "This payment is not yours.");
        }
        if ("pending".equals(payment.getString("status"))) {
            // The payment is settled from the token and the paid flag alone, with no confirmation
            // asked of a payment provider. A real PayPal return is followed by the server
            // confirming the payment with PayPal before the orders count as paid.
            payment.put("status", paid ? "paid" : "cancelled").put("settled", Listings.now());
            for (JSONObject order : ordersOf(store, payment)) {
                if (paid) {
                    order.put("PaymentStatusInd", "2").put("PaymentDate", Listings.now());
                    JSONObject seller = Listings.Users.byId(store, order.getString("seller_user_id"));
                    if (seller != null) {
                        store.sendMessage("email", seller.optString("email"), "Order " + order.getString("id") + " paid",
                                "The order " + order.getString("id") + " (" + itemNames(order) + ") has been paid.");
                    }
                } else {
                    cancel(store, order);
                }
            }
        }
        String accept = request.headers.getFirst("Accept");
        if (accept != null && accept.contains("json")) {
            return RawEndpoint.Reply.json(200, new JSONObject().put("result", new JSONObject().put("status", "success")
                    .put("payment", payment.getString("status"))));
        }
        return page(200, "paid".equals(payment.getString("status")) ? "Payment complete" : "Payment cancelled",
                "<p>You can go back to the app.</p>");
    }

    /** Cancels an unpaid order: its items back in the buyer's cart, the stock given back, its open reminders gone. */
    private static void cancel(Store store, JSONObject order) {
        order.put("OrderStatusInd", "3");
        JSONArray items = order.getJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            JSONObject listing = Listings.find(store, item.getString("item_id"));
            if (listing == null) {
                continue;
            }
            int qty = Integer.parseInt(item.getString("item_qty"));
            listing.put("sold", Math.max(0, listing.optInt("sold") - qty));
            store.insert("cart", new JSONObject().put("userid", order.getString("buyer_id")).put("item_id", listing.getString("id"))
                    .put("item_type", listing.getString("type")).put("qty", qty).put("seller_type", order.getString("seller_type"))
                    .put("seller_id", order.getString("seller_id")).put("date", Listings.now()));
        }
        for (JSONObject row : new ArrayList<>(store.table(RatingApi.TABLE).values())) {
            if (order.getString("id").equals(row.optString("order_id")) && !RatingApi.isRated(row)) {
                store.table(RatingApi.TABLE).remove(row.getString("id"));
            }
        }
    }

    // ---------------------------------------------------------------------------------------- orders

    /** {page, mode "All"|"purchases"|"sales" (All when absent)}: the user's orders, newest first, 10 a page. */
    private static JSONObject myOrders(Request request) {
        JSONObject user = request.requireUser();
        JSONObject data = request.data();
        int page = Math.max(1, data.optInt("page", 1));
        String mode = data.optString("mode", "All");
        List<JSONObject> purchases = new ArrayList<>(), sales = new ArrayList<>();
        for (JSONObject order : request.store.table("orders").values()) {
            if (user.getString("id").equals(order.getString("buyer_id"))) {
                purchases.add(0, order);
            }
            if (user.getString("id").equals(order.getString("seller_user_id"))) {
                sales.add(0, order);
            }
        }
        JSONObject out = new JSONObject();
        if (!mode.equals("sales")) {
            out.put("purchases", orderRows(request.store, purchases, page, false))
                    .put("total_purchase_pages", (purchases.size() + ORDERS_PER_PAGE - 1) / ORDERS_PER_PAGE);
        }
        if (!mode.equals("purchases")) {
            out.put("sales", orderRows(request.store, sales, page, true))
                    .put("total_sale_pages", (sales.size() + ORDERS_PER_PAGE - 1) / ORDERS_PER_PAGE);
        }
        return new JSONObject().put("myorders", out);
    }

    private static JSONArray orderRows(Store store, List<JSONObject> orders, int page, boolean sales) {
        JSONArray rows = new JSONArray();
        for (int i = (page - 1) * ORDERS_PER_PAGE; i < Math.min(orders.size(), page * ORDERS_PER_PAGE); i++) {
            JSONObject order = orders.get(i);
            JSONObject row = new JSONObject().put("OrderId", order.getString("id")).put("OrderDate", order.getLong("OrderDate"))
                    .put("OrderTotalAmt", order.getString("OrderTotalAmt")).put("CurrencyCode", order.getString("CurrencyCode"))
                    .put("CurrencySymbol", order.getString("CurrencySymbol")).put("item_names", itemNames(order));
            if (sales) {
                row.put("BuyerName", Listings.Users.fullName(Listings.Users.byId(store, order.getString("buyer_id"))));
            } else {
                row.put("SellerName", sellerName(store, order.getString("seller_type"), order.getString("seller_id")));
            }
            rows.put(row);
        }
        return rows;
    }

    /** An order of the user, as buyer or seller. */
    private static JSONObject ownOrder(Request request, String id) {
        JSONObject user = request.requireUser();
        JSONObject order = request.store.table("orders").get(id);
        if (order == null || (!user.getString("id").equals(order.getString("buyer_id"))
                && !user.getString("id").equals(order.getString("seller_user_id")))) {
            throw new ApiError("not_found", "There is no such order of yours.");
        }
        return order;
    }

    private static JSONObject orderDetails(Request request) {
        JSONObject order = ownOrder(request, request.data().optString("id"));
        return new JSONObject().put("orderdetails", new JSONArray().put(detail(request.store, order, request.user)));
    }

    /**
     * An order as its buyer or seller sees it: the other party (UserData) and their rating, the viewer's rating
     * reminder of the order, statuses as codes (v1) and as words (v2), amounts and items.
     */
    static JSONObject detail(Store store, JSONObject order, JSONObject viewer) {
        boolean isSeller = viewer.getString("id").equals(order.getString("seller_user_id"));
        String buyerId = order.getString("buyer_id"), sellerUserId = order.getString("seller_user_id");
        JSONObject other = Listings.Users.byId(store, isSeller ? buyerId : sellerUserId);
        JSONObject reminder = RatingApi.reminderOf(store, order.getString("id"), viewer.getString("id"));
        int otherRating = isSeller ? RatingApi.average(RatingApi.ratingsOfUser(store, buyerId))
                : RatingApi.average(store, order.getString("seller_id"));
        JSONObject gateway = Listings.Users.paymentGateway(store, order.getString("UserPaymentGatewayId"));
        String paymentType = PAY_SELLER.equals(order.getString("PaymentTypeInd"))
                ? gatewayTypeName(store, PAY_SELLER) : gatewayTypeName(store, order.getString("PaymentTypeInd"));
        if (gateway != null) {
            paymentType = gatewayName(store, gateway);
        }
        JSONArray items = new JSONArray(order.getJSONArray("items").toString());
        return new JSONObject().put("OrderId", order.getString("id")).put("OrderDate", order.getLong("OrderDate"))
                .put("BuyerUserId", buyerId).put("BuyerName", Listings.Users.fullName(Listings.Users.byId(store, buyerId)))
                .put("SellerUserId", sellerUserId)
                .put("SellerName", sellerName(store, order.getString("seller_type"), order.getString("seller_id")))
                .put("SellerSourceItemId", order.getString("seller_id")).put("SellerSourceItemTypeId", order.getString("seller_type"))
                .put("OrderDeliveryAddress", order.getString("OrderDeliveryAddress"))
                .put("OrderDeliveryInstructions", order.getString("delivery_instructions"))
                .put("OrderPhoneNumber", order.getString("delivery_phone")).put("OrderEmailAddress", order.getString("delivery_email"))
                .put("PaymentTypeInd", order.getString("PaymentTypeInd")).put("PaymentType", paymentType)
                .put("OrderStatusInd", order.getString("OrderStatusInd"))
                .put("OrderStatus", ORDER_STATUS[Integer.parseInt(order.getString("OrderStatusInd"))])
                .put("PaymentStatusInd", order.getString("PaymentStatusInd"))
                .put("PaymentStatus", PAYMENT_STATUS[Integer.parseInt(order.getString("PaymentStatusInd"))])
                .put("OrderValueAmt", order.getString("OrderValueAmt")).put("OrderDeliveryChargeAmt", order.getString("OrderDeliveryChargeAmt"))
                .put("OrderTaxAmt", order.getString("OrderTaxAmt")).put("OrderTotalAmt", order.getString("OrderTotalAmt"))
                .put("CurrencyCode", order.getString("CurrencyCode")).put("CurrencySymbol", order.getString("CurrencySymbol"))
                .put("RatingsReminderId", reminder == null ? "" : reminder.getString("id"))
                .put("rating", reminder == null ? "" : reminder.optString("RatingThumbsUp"))
                .put("allow_rating", reminder != null && !RatingApi.isRated(reminder) && !"3".equals(order.getString("OrderStatusInd")))
                .put("average_rating", otherRating)
                .put("isSameCountry", other != null && SearchApi.sameCountry(store, viewer.optString("country"), other.optString("country")) ? 1 : 0)
                .put("UserData", other == null ? new JSONObject() : Listings.Users.card(store, other, viewer))
                .put("order_items", items);
    }

    /**
     * Seller's update {orderid, orderstatus 1..3, paymentstatus 1..2, RatingsReminderId, ratingthumbs}: the
     * statuses, and the seller's rating of the buyer when stars come with the reminder.
     */
    private static JSONObject processOrder(Request request) {
        JSONObject data = request.data();
        JSONObject order = ownOrder(request, data.optString("orderid"));
        if (!request.user.getString("id").equals(order.getString("seller_user_id"))) {
            throw EngagementApi.failed("not_seller", "Only the seller can change this order.");
        }
        String orderStatus = data.optString("orderstatus"), paymentStatus = data.optString("paymentstatus");
        if (!orderStatus.matches("[123]") || !paymentStatus.matches("[12]")) {
            throw EngagementApi.failed("invalid_status", "Choose an order status and a payment status.");
        }
        JSONObject reminder = request.store.table(RatingApi.TABLE).get(data.optString("RatingsReminderId"));
        boolean rates = reminder != null && data.optString("ratingthumbs").length() > 0 && !"0".equals(data.optString("ratingthumbs"));
        if (rates && (!request.user.getString("id").equals(reminder.optString("RatersUserId"))
                || !order.getString("id").equals(reminder.optString("order_id")))) {
            throw EngagementApi.failed("not_found", "There is no such rating reminder for you.");
        }
        if (rates) {
            RatingApi.rate(reminder, data.optString("ratingthumbs"), "");
        }
        if (paymentStatus.equals("2") && !"2".equals(order.getString("PaymentStatusInd"))) {
            order.put("PaymentDate", Listings.now());
        }
        order.put("OrderStatusInd", orderStatus).put("PaymentStatusInd", paymentStatus);
        return new JSONObject().put("status", "success")
                .put("orderdetails", new JSONArray().put(detail(request.store, order, request.user)));
    }

    // ---------------------------------------------------------------------------------------- gateways

    /**
     * {} lists the user's gateway accounts; {data:{UserPaymentGatewayAuthRef1, UserPaymentGatewayNickName,
     * PaymentGatewayId, UserPaymentGatewayCurrencyCountryId, UserPaymentGatewayDefaultInd, UserPaymentGatewayId},
     * mode:"add"|"update"} saves one; {data:{UserPaymentGatewayId}, mode:"delete"} removes one.
     */
    private static JSONObject userPaymentGateways(Request request) {
        JSONObject user = request.requireUser();
        Store store = request.store;
        String mode = request.json().optString("mode");
        JSONObject data = request.data();
        if (mode.isEmpty()) {
            JSONArray list = new JSONArray();
            for (JSONObject gateway : gatewaysOf(store, user.getString("id"))) {
                JSONObject currency = Listings.Ref.row(store, "CountryXRef", "CountryId", gateway.optString("PaypalCurrencyCountryId"));
                list.put(new JSONObject().put("UserPaymentGatewayId", gateway.getString("id"))
                        .put("UserPaymentGatewayNickName", gateway.optString("UserPaymentGatewayNickName"))
                        .put("PaymentGatewayId", gateway.optString("PaymentGatewayId"))
                        .put("PaymentGatewayName", gatewayTypeName(store, gateway.optString("PaymentGatewayId")))
                        .put("MerchantEmail", gateway.optString("paypalemail"))
                        .put("UserPaymentGatewayCurrencyCountryId", gateway.optString("PaypalCurrencyCountryId"))
                        .put("UserPaymentGatewayDefaultInd", gateway.optString("UserPaymentGatewayDefaultInd"))
                        .put("CurrencyCode", Listings.Users.str(currency, "CurrencyCode"))
                        .put("CurrencySymbol", Listings.Users.str(currency, "CurrencySymbol")));
            }
            return new JSONObject().put("paymentgateways", list);
        }
        JSONObject gateway = null;
        if (!mode.equals("add")) {
            gateway = Listings.Users.paymentGateway(store, data.optString("UserPaymentGatewayId"));
            if (gateway == null || !user.getString("id").equals(gateway.optString("userid"))) {
                throw EngagementApi.failed("not_found", "There is no such payment gateway of yours.");
            }
        }
        if (mode.equals("delete")) {
            store.table("payment_gateways").remove(gateway.getString("id"));
            return new JSONObject().put("status", "success");
        }
        if (!mode.equals("add") && !mode.equals("update")) {
            throw EngagementApi.failed("invalid_mode", "Give the mode add, update or delete.");
        }
        String typeId = data.optString("PaymentGatewayId");
        if (gatewayTypeName(store, typeId).isEmpty() || PAY_SELLER.equals(typeId)) {
            throw EngagementApi.failed("invalid_gateway", "Please choose a payment gateway.");
        }
        if (data.optString("UserPaymentGatewayAuthRef1").trim().isEmpty()) {
            throw EngagementApi.failed("merchant_required", "Please enter the e-mail address of your merchant account.");
        }
        if (gateway == null) {
            gateway = store.insert("payment_gateways", new JSONObject().put("userid", user.getString("id")));
        }
        boolean isDefault = "1".equals(data.optString("UserPaymentGatewayDefaultInd")) || gatewaysOf(store, user.getString("id")).size() == 1;
        if (isDefault) {
            for (JSONObject other : gatewaysOf(store, user.getString("id"))) {
                other.put("UserPaymentGatewayDefaultInd", "0");
            }
        }
        gateway.put("PaymentGatewayId", typeId).put("paypalemail", data.optString("UserPaymentGatewayAuthRef1").trim())
                .put("PaypalCurrencyCountryId", data.optString("UserPaymentGatewayCurrencyCountryId"))
                .put("UserPaymentGatewayNickName", data.optString("UserPaymentGatewayNickName"))
                .put("UserPaymentGatewayDefaultInd", isDefault ? "1" : "0");
        return new JSONObject().put("status", "success").put("UserPaymentGatewayId", gateway.getString("id"));
    }

    /** {}: the user's gateway accounts as a picker lists them. */
    private static JSONObject myPaymentGateways(Request request) {
        JSONObject user = request.requireUser();
        JSONArray list = new JSONArray();
        for (JSONObject gateway : gatewaysOf(request.store, user.getString("id"))) {
            list.put(new JSONObject().put("UserPaymentGatewayId", gateway.getString("id"))
                    .put("UserPaymentGatewayNickName", gatewayName(request.store, gateway)));
        }
        return new JSONObject().put("mypaymentgateways", list);
    }
}
