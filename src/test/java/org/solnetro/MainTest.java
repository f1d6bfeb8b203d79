/*
 * Posts JSON to routes through the Api helper and checks the answers. A report answers HTTP 200
 * and repeats the status in its body, bad input gets 400, and a failing report gets 500.
 */
package org.solnetro;

import org.junit.jupiter.api.Test;

import support.Api;

import static org.junit.jupiter.api.Assertions.assertEquals;

class MainTest {

    @Test
    void routeAnswersJson() throws Exception {
        Api.Answer answer = Api.post("/did/report", "{\"fromDate\":\"01-01-2025 00:00:00\",\"toDate\":\"01-01-2025 23:59:59\",\"reportType\":1,\"recordsPerPage\":10,\"currentPage\":1}");
        assertEquals(200, answer.status());
        assertEquals(200, answer.json().get("status").asInt());
        assertEquals(0, answer.json().get("totalRecords").asInt());
    }

    @Test
    void checksAndErrorsAnswer400And500() throws Exception {
        // Malformed JSON and an unknown reportTime both give 400.
        assertEquals(400, Api.post("/did/net-off", "{not json").status());
        assertEquals(400, Api.post("/admin/did/analytics/revenue", "{\"reportTime\":\"someday\"}").status());
        assertEquals(500, Api.post("/admin/did/profit-summary", "{\"fromDate\":\"01-01-2025\",\"toDate\":\"01-01-2025\"}").status());
    }
}
