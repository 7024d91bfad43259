/*
 * A small REST controller with a GET endpoint taking a query parameter, a plain health endpoint
 * and a POST endpoint with a path number and a JSON body, for the agent to watch and list.
 */
package ai.caltevik.apisuite;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * A user's controller, for the agent to watch and the scanner to list.
 */
@RestController
public class TestController {

    @GetMapping("/hello")
    public String hello(@RequestParam(defaultValue = "world") String name) {
        return "hello " + name;
    }

    @GetMapping("/health")
    public String health() {
        return "ok";
    }

    @PostMapping("/orders/{number}")
    public Order placeOrder(@PathVariable String number, @RequestBody Order order) {
        // The path value is appended to the item, so the response shows the request was handled.
        order.setItem(order.getItem() + " #" + number);
        return order;
    }

    /**
     * A plain bean whose defaults, null and 0, show up in the inventory's sample JSON.
     */
    public static class Order {
        private String item;
        private int quantity;

        public String getItem() {
            return item;
        }

        public void setItem(String item) {
            this.item = item;
        }

        public int getQuantity() {
            return quantity;
        }

        public void setQuantity(int quantity) {
            this.quantity = quantity;
        }
    }
}
