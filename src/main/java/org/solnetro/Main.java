/*
 * Runs a JDK HttpServer that maps URL paths to report services and answers each request with JSON.
 * start registers every context and then starts the server. Each context is built by route, which
 * parses the raw query into a map, calls a Route lambda, and turns its result or exception into a
 * status code and body. Input arrives either as a JSON body that Jackson reads into a DTO, or as
 * query parameters. The accountID and date parameters pass through ValidationUtil via account,
 * fromTime, toTime and endOfDay, which turn any failure into BadRequest so the client gets 400.
 */
package org.solnetro;

import analytics.DashboardResponseData;
import analytics.ReportParamsDTO;
import analytics.UsageContent;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.reve.utils.time.TimeParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import common.constants.ReportConstants;
import common.util.ValidationUtil;

import didApiDto.request.DIDReportRequestDTO;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import service.base.BaseAnalyticsReportService;
import service.base.dto.ProfitSummaryResponseDTO;
import service.did.dto.DIDAnalyticsForm;
import service.did.dto.DIDAnalyticsRequestDTO;
import service.did.dto.DIDNetOffSearchDTO;
import service.did.dto.DIDProfitSummaryDTO;
import service.did.dto.DIDProfitSummaryGrandDTO;
import service.did.dto.FinancialReportDTO;
import service.did.report.MonitoringReportResponse;
import service.did.report.impl.DIDAsrAcdNerSigarAnalyticsReportServiceImpl;
import service.did.report.impl.DIDCallCountAsrNerAcdReportServiceImpl;
import service.did.report.impl.DIDClientCountryOperatorWiseRevenueAnalyticsReportServiceImpl;
import service.did.report.impl.DIDDayWiseReportServiceImpl;
import service.did.report.impl.DIDFinanceReportServiceImpl;
import service.did.report.impl.DIDPerformanceAndUsageAnalyticsReportServiceImpl;
import service.did.report.impl.DIDPortalUsageReportServiceImpl;
import service.did.report.impl.DIDProfitSummaryReportServiceImpl;
import service.did.report.impl.DIDRevenueAnalyticsReportServiceImpl;
import service.voice.report.impl.VoiceDayWiseReportServiceImpl;

import util.MD5;
import util.RepoUtils;
import util.TimeConverter;

/**
 * Serves the reports as an HTTP JSON API, one route per report.
 */
public class Main {
    private static final Logger log = LoggerFactory.getLogger(Main.class);
    /**
     * A single mapper with default settings reads every request body and writes every response,
     * shared by all routes.
     */
    private static final ObjectMapper mapper = new ObjectMapper();

    /**
     * One endpoint's body. It receives the exchange, for reading a JSON body, and the
     * already-decoded query map. Whatever it returns is serialized as the response; whatever it
     * throws chooses the status in route.
     */
    private interface Route {
        Object answer(HttpExchange exchange, Map<String, String> query) throws Exception;
    }

    /**
     * A request that a check turned down; answered 400 with its message.
     */
    private static class BadRequest extends Exception {
        BadRequest(String message) {
            super(message);
        }
    }

    /**
     * The port comes from the http.port setting. A missing or non-numeric value makes
     * Integer.parseInt throw NumberFormatException before any server is created.
     */
    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(RepoUtils.getSetting("http.port")));
    }

    public static HttpServer start(int port) throws IOException {
        // Backlog 0 asks for the system default. No executor is set, so the JDK default runs each
        // handler on the thread that server.start() creates, one exchange at a time.
        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        // Contexts match by path prefix, and no route checks the HTTP method. A fresh service
        // object is built for each request here, unlike customerAnalytics and adminAnalytics,
        // which capture one instance per registered path.
        route(server, "/did/report", (exchange, query) -> new MonitoringReportResponse().getMonitoringReport(body(exchange, DIDReportRequestDTO.class)));
        customerAnalytics(server, "client-country-operator-revenue", new DIDClientCountryOperatorWiseRevenueAnalyticsReportServiceImpl());
        customerAnalytics(server, "asr-acd-ner-sigar", new DIDAsrAcdNerSigarAnalyticsReportServiceImpl());
        customerAnalytics(server, "call-count-asr-ner-acd", new DIDCallCountAsrNerAcdReportServiceImpl());
        customerAnalytics(server, "performance-and-usage", new DIDPerformanceAndUsageAnalyticsReportServiceImpl());
        // Passes 0 as the cutOffPoints argument of the customer net-off report.
        route(server, "/did/net-off", (exchange, query) -> new DIDFinanceReportServiceImpl().getNetOffReportForCustomerPanel(body(exchange, DIDNetOffSearchDTO.class), 0));

        adminAnalytics(server, "revenue", new DIDRevenueAnalyticsReportServiceImpl());
        adminAnalytics(server, "client-country-operator-revenue", new DIDClientCountryOperatorWiseRevenueAnalyticsReportServiceImpl());
        adminAnalytics(server, "asr-acd-ner-sigar", new DIDAsrAcdNerSigarAnalyticsReportServiceImpl());
        adminAnalytics(server, "call-count-asr-ner-acd", new DIDCallCountAsrNerAcdReportServiceImpl());
        // Java evaluates arguments left to right, so an invalid accountID is reported before any
        // date problem. fromTime checks the whole fromDate–toDate range; toTime then rechecks
        // toDate alone and moves it to its last millisecond.
        route(server, "/admin/did/net-off", (exchange, query) -> new DIDFinanceReportServiceImpl()
                .getNetOffReportForAdminPanel(account(query), fromTime(query), toTime(query)));
        route(server, "/admin/did/profit-summary", (exchange, query) -> profitSummary(body(exchange, FinancialReportDTO.class)));
        route(server, "/admin/usage/did-day-wise", (exchange, query) -> {
            List<UsageContent> usage = new ArrayList<>();
            // The service fills the caller's list. The fresh HashMap is passed in and discarded
            // afterwards, and only the list is returned.
            new DIDDayWiseReportServiceImpl().getTotalUsageContent(account(query), fromTime(query), toTime(query), new HashMap<>(), usage);
            return usage;
        });
        route(server, "/admin/usage/voice-day-wise", (exchange, query) -> {
            List<UsageContent> usage = new ArrayList<>();
            new VoiceDayWiseReportServiceImpl().getUsageSummaryFromSummaryAndDetailsTable(account(query), fromTime(query), toTime(query), new HashMap<>(), usage);
            return usage;
        });
        route(server, "/admin/usage/did-dashboard", (exchange, query) -> {
            long accountID = account(query);
            long fromTime = fromTime(query), toTime = toTime(query);
            // LinkedHashMap keeps insertion order, so values() comes back in date order. It is a
            // HashMap subclass, which is the type the service signature takes.
            LinkedHashMap<String, DashboardResponseData> days = new LinkedHashMap<>();
            // This seeds one entry per day before the service fills them. With fromDate on day D
            // and toDate on D+2, toTime is the last millisecond of D+2, so the loop makes keys for
            // D, D+1 and D+2. A single-day range yields one entry.
            for (long day = fromTime; day < toTime; day += ReportConstants.MILLIS_IN_A_DAY) {
                DashboardResponseData data = new DashboardResponseData();
                data.setDateUnix(day);
                days.put(TimeConverter.getDateString_dd_MON_yy(day), data);
            }
            // trafficType is parsed only after the map is built. A missing or non-numeric value
            // throws NumberFormatException, an IllegalArgumentException, which route answers with
            // 400.
            new DIDDayWiseReportServiceImpl().getUsageSummaryFromSummaryAndDetailsTable(accountID, fromTime, toTime, Integer.parseInt(query.get("trafficType")), days);
            return days.values();
        });
        // The accountID here goes through Long.parseLong only, not account(), so it is not checked
        // with ValidationUtil. A missing value still ends as a 400 through NumberFormatException.
        route(server, "/admin/usage/did-portal", (exchange, query) -> new DIDPortalUsageReportServiceImpl().getContentMap(body(exchange, ReportParamsDTO.class),
                Long.parseLong(query.get("accountID")), null, false, Integer.parseInt(query.get("trafficType"))));
        // Each flag is true only for the text true, in any letter case. An absent flag or any
        // other value, including 1, reads as false.
        route(server, "/admin/did/purchase-renew", (exchange, query) -> new DIDDayWiseReportServiceImpl().getDIDPurchaseOrRenewReportFromNumberHistory(
                body(exchange, ReportParamsDTO.class), flag(query, "groupByDate"), flag(query, "groupByHour"), flag(query, "groupByClient"),
                flag(query, "groupByNumberType"), flag(query, "groupByNumber"), flag(query, "groupByCountry"), flag(query, "isPurchaseReport"),
                flag(query, "isBuyerSupplierBothFilter")));
        // start returns the running server so a caller can stop it or read its port. With port 0,
        // the log shows the port the system picked.
        server.start();
        log.info("Listening on port {}", server.getAddress().getPort());
        return server;
    }

    /**
     * Captures one report instance for the lifetime of the route, so the same object serves every
     * request to this path.
     */
    private static void customerAnalytics(HttpServer server, String name, BaseAnalyticsReportService report) {
        route(server, "/did/analytics/" + name, (exchange, query) -> report.getAnalyticsForCustomer(body(exchange, DIDAnalyticsRequestDTO.class)));
    }

    private static void adminAnalytics(HttpServer server, String name, BaseAnalyticsReportService report) {
        route(server, "/admin/did/analytics/" + name, (exchange, query) -> {
            DIDAnalyticsForm form = body(exchange, DIDAnalyticsForm.class);
            // The same Calendar goes to setParamValue and to the report, so whatever state the
            // first call leaves in it is what the report sees.
            Calendar cal = Calendar.getInstance();
            // The form's reportTime decides the period: setParamValue returns reportType,
            // fromTime, toTime and DATA_SIZE in a map.
            HashMap<String, Object> period = TimeConverter.setParamValue(form.getReportTime(), cal, 0, 0);
            // The form's own reportType is overwritten with the derived one before the report
            // runs.
            form.setReportType((int) period.get("reportType"));
            // The casts unbox the map's values. A missing key or a value of another boxed type
            // fails with an exception outside route's 400 list, so the answer is 500.
            return report.getAnalyticsForAdmin(form, (long) period.get("fromTime"), (long) period.get("toTime"), (int) period.get("DATA_SIZE"), cal);
        });
    }

    /**
     * Runs the profit summary for the request's date range and pages its rows in memory. The grand
     * totals are returned alongside the page, with their row list emptied.
     */
    private static ProfitSummaryResponseDTO<DIDProfitSummaryDTO, DIDProfitSummaryGrandDTO> profitSummary(FinancialReportDTO request) throws Exception {
        // fromTime checks fromDate against toDate (both are needed, with a span of at most 31
        // days) and returns the first millisecond of fromDate; endOfDay returns the last
        // millisecond of toDate.
        long fromTime = fromTime(request.getFromDate(), request.getToDate());
        DIDProfitSummaryGrandDTO grand = new DIDProfitSummaryReportServiceImpl().getProfitSummaryReport(request.getReportType(), request.getClientIDList(),
                request.getCountryIDList(), fromTime, endOfDay(request.getToDate()), request.getIsLossyOnly(), request.getServiceType(), request.getGroupBy(), null);
        List<DIDProfitSummaryDTO> rows = grand.getProfitSummaryDTOS();
        // A recordsPerPage of zero or less means one page holding every row. The max with 1 keeps
        // the later division defined when there are no rows.
        int perPage = request.getRecordsPerPage() > 0 ? request.getRecordsPerPage() : Math.max(rows.size(), 1);
        int page = Math.max(request.getCurrentPage(), 1);
        ProfitSummaryResponseDTO<DIDProfitSummaryDTO, DIDProfitSummaryGrandDTO> response = new ProfitSummaryResponseDTO<>();
        response.setResCode(String.valueOf(MD5.OK));
        // Example: 25 rows at 10 per page. Page 3 gives subList(20, 25) and totalPages (25 + 9) /
        // 10 = 3. Page 5 gives subList(25, 25), an empty page rather than an error. With no rows
        // and no page size, perPage is 1 and totalPages is 0.
        response.setData(rows.subList(Math.min((page - 1) * perPage, rows.size()), Math.min(page * perPage, rows.size())));
        // The subList is a view of rows, the list grand held. Replacing grand's reference with a
        // new empty list leaves rows and the view intact, and keeps the full row list out of the
        // serialized grand summary.
        grand.setProfitSummaryDTOS(new ArrayList<>());
        response.setGrandSummary(grand);
        response.setTotalRecords(rows.size());
        response.setTotalPages((rows.size() + perPage - 1) / perPage);
        response.setRecordsPerPage(perPage);
        response.setCurrentPage(page);
        return response;
    }

    /**
     * Builds the handler for one path. The query is parsed inside the try, so a malformed percent
     * escape, which URLDecoder reports as IllegalArgumentException, also becomes a 400.
     */
    private static void route(HttpServer server, String path, Route route) {
        server.createContext(path, exchange -> {
            int status = MD5.OK;
            Object answer;
            try {
                answer = route.answer(exchange, query(exchange));
            } catch (BadRequest | IllegalArgumentException | IOException e) {
                status = MD5.BAD_REQUEST;
                // Map.of rejects null values, so String.valueOf turns a missing message into the
                // text null.
                answer = Map.of("message", String.valueOf(e.getMessage()));
            } catch (Exception e) {
                log.error("Exception: ", e);
                status = MD5.INTERNAL_SERVER_ERROR;
                answer = Map.of("message", String.valueOf(e.getMessage()));
            }
            // A String answer is sent as its raw UTF-8 bytes, not as a quoted JSON string. Every
            // other value, including null, goes through Jackson.
            byte[] json = answer instanceof String ? ((String) answer).getBytes(StandardCharsets.UTF_8) : mapper.writeValueAsBytes(answer);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            // Under the HttpExchange contract, a length of 0 means chunked transfer of unknown
            // length, which is what an empty String answer gets. Every other body is sent with its
            // exact length.
            exchange.sendResponseHeaders(status, json.length);
            // Closing the response stream completes the exchange.
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(json);
            }
        });
    }

    /**
     * With default settings, Jackson rejects an empty body and, unless the DTO type is annotated
     * otherwise, unknown properties. Both are IOExceptions and so become a 400.
     */
    private static <T> T body(HttpExchange exchange, Class<T> type) throws IOException {
        return mapper.readValue(exchange.getRequestBody(), type);
    }

    /**
     * Splits the raw query on & and on the first = before decoding each side, so an encoded & or =
     * inside a value stays part of it. A name without = maps to the empty string, a repeated name
     * keeps its last value, and + decodes to a space.
     */
    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] parts = pair.split("=", 2);
                query.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8), parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }

    private static boolean flag(Map<String, String> query, String name) {
        return Boolean.parseBoolean(query.get(name));
    }

    /**
     * The accountID of the query, checked with ValidationUtil.
     */
    private static long account(Map<String, String> query) throws BadRequest {
        // Any failure becomes BadRequest carrying the underlying message: a missing or non-numeric
        // accountID, or an unknown client. An accountID of zero or below passes, since
        // validateAccount only looks up positive IDs.
        try {
            long accountID = Long.parseLong(query.get("accountID"));
            ValidationUtil.validateAccount(accountID);
            return accountID;
        } catch (Exception e) {
            throw new BadRequest(e.getMessage());
        }
    }

    /**
     * Needs toDate as well as fromDate, because the range check runs on both.
     */
    private static long fromTime(Map<String, String> query) throws BadRequest {
        return fromTime(query.get("fromDate"), query.get("toDate"));
    }

    private static long toTime(Map<String, String> query) throws BadRequest {
        // Rechecks only toDate's presence and format; the range itself was checked in fromTime.
        return endOfDay(query.get("toDate"));
    }

    /**
     * The first millisecond of fromDate, once ValidationUtil has passed the range.
     */
    private static long fromTime(String fromDate, String toDate) throws BadRequest {
        try {
            ValidationUtil.validateDateRange(fromDate, toDate);
            // validateDateRange returns nothing, so the start of fromDate is parsed again from the
            // same first ten characters and pattern.
            return new TimeParser().getLongTime(fromDate.substring(0, 10), "dd-MM-yyyy");
        } catch (Exception e) {
            throw new BadRequest(e.getMessage());
        }
    }

    private static long endOfDay(String date) throws BadRequest {
        // Checking the date against itself can fail only on a missing or unparsable date. Example:
        // a day starting at S yields S + 86,399,999.
        return fromTime(date, date) + ReportConstants.MILLIS_IN_A_DAY - 1;
    }
}
