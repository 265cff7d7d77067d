/*
 * Plain JUnit checks, with no Android runner and no network, of CommonUtil.getDecodeUrl and of
 * ShoppingCart's line count and value.
 */
package com.selnenix.core;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.selnenix.core.model.Option;
import com.selnenix.core.model.OrderItem;
import com.selnenix.core.model.OrderItemOption;
import com.selnenix.core.model.Product;
import com.selnenix.core.model.ShoppingCart;
import com.selnenix.core.util.CommonUtil;

import org.junit.Test;

import java.math.BigDecimal;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/**
 * The rules the client library's classes hold: URL decoding for the services, and the basket's
 * count and value.
 */
public class CoreRulesTest {

    @Test
    public void decodedUrlKeepsPlusSigns() {
        URI uri = URI.create("https://api.shop.example/api/v1/services?timeZone=Etc/GMT%2B3&name=a%20b");
        // %2B must decode to a literal plus, not to a space, while %20 becomes a space.
        assertEquals("https://api.shop.example/api/v1/services?timeZone=Etc/GMT+3&name=a b", CommonUtil.getDecodeUrl(uri));
    }

    @Test
    public void cartCountsLinesAndAddsOptionsToEachUnit() {
        ShoppingCart cart = new ShoppingCart();
        cart.getItems().add(item("4.50", 2, "0.75"));
        cart.getItems().add(item("4.50", 1, null));
        // The count is of lines, not units: quantities 2 and 1 give 2.
        assertEquals(2, cart.getItemCount());
        // (4.50 + 0.75) × 2 + 4.50 × 1 = 15.00. BigDecimal equals also compares scale, so the
        // value must be 15.00 and not 15.
        assertEquals(new BigDecimal("15.00"), cart.getValue());
        // The 4.50 expected after this requires the line with the option to be the first one
        // iterated.
        cart.getItems().remove(cart.getItems().iterator().next());
        assertEquals(new BigDecimal("4.50"), cart.getValue());
        cart.clear();
        assertEquals(0, cart.getItemCount());
        // signum ignores scale, so any zero passes.
        assertEquals(0, cart.getValue().signum());
    }

    private static OrderItem item(String price, int quantity, String option) {
        Product product = new Product();
        product.setPrice(new BigDecimal(price));
        OrderItem item = new OrderItem();
        item.setProduct(product);
        item.setQuantity(quantity);
        List<OrderItemOption> options = new ArrayList<>();
        if (option != null) {
            OrderItemOption orderItemOption = new OrderItemOption();
            // Gson fills only the price of the Option.
            orderItemOption.setOption(new Gson().fromJson("{\"price\": " + option + "}", Option.class));
            options.add(orderItemOption);
        }
        item.setOrderItemOptions(options);
        return item;
    }
}
