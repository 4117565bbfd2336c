/*
 * Stand-in for the delivery company's web service, which can't be had here. It is not the real
 * server: a small HTTPS server on 127.0.0.1:443 that answers the JSON POSTs the app makes, from field
 * staff, customers and orders kept in memory and loaded at start from stubs/server/data.json. The
 * app's hard-coded hosts reach it through the hosts file stubs/hosts (-Djdk.net.hosts.file). Its
 * TLS key is the certificate for those hosts that the build makes in target/stub-tls.p12.
 */
package stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class DeliveryServer {

	public static class Staff {
		public String MembershipID, Email, Password, UserName;
		public Double Latitude, Longitude;
	}

	public static class Customer {
		public String MembershipId, CustomerName, Address, Location, City, MobileNo, Latitude, Longitude;
		public double CreditBalance, CashBalance;
	}

	public static class Product {
		public int ProductId;
		public String ProductName, Weight;
		public double Qty, TotPrice, UnitId;
	}

	public static class Order {
		public String OrderId, CustomerId, StaffId, Time, Status, Comment;
		public int DayOffset, TimeSlotId;
		public double DeliveryCharges, HandlingCharges, CreditUsed, CollectedAmount;
		public List<Product> Products;
		Date date;
	}

	/** One amount collected through AddFund. */
	public static class Fund {
		public String CustomerId, StaffId, Mode;
		public double Amount;
	}

	private static class Data {
		List<Staff> staff;
		List<Customer> customers;
		List<Order> orders;
	}

	public final Map<String, Staff> staff = new LinkedHashMap<>();
	public final Map<String, Customer> customers = new LinkedHashMap<>();
	public final Map<String, Order> orders = new LinkedHashMap<>();
	public final List<Fund> funds = new ArrayList<>();

	private final HttpServer http;

	private DeliveryServer(String dataFile) throws IOException {
		try (Reader reader = Files.newBufferedReader(Paths.get(dataFile), StandardCharsets.UTF_8)) {
			Data data = new Gson().fromJson(reader, Data.class);
			SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd hh:mma", Locale.US);
			for (Staff s : data.staff) {
				staff.put(s.MembershipID, s);
			}
			for (Customer c : data.customers) {
				customers.put(c.MembershipId, c);
			}
			for (Order o : data.orders) {
				Calendar cal = Calendar.getInstance();
				cal.add(Calendar.DAY_OF_MONTH, o.DayOffset);
				o.date = day.parse(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(cal.getTime()) + " " + o.Time);
				orders.put(o.OrderId, o);
			}
		} catch (java.text.ParseException e) {
			throw new IOException(e);
		}
		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(tls("target/stub-tls.p12")));
		http = https;
		http.createContext("/", this::handle);
	}

	private static SSLContext tls(String keyFile) throws IOException {
		try (InputStream in = Files.newInputStream(Paths.get(keyFile))) {
			KeyStore keys = KeyStore.getInstance("PKCS12");
			keys.load(in, "changeit".toCharArray());
			KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			factory.init(keys, "changeit".toCharArray());
			SSLContext tls = SSLContext.getInstance("TLS");
			tls.init(factory.getKeyManagers(), null, null);
			return tls;
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
	}

	/** Starts a server on fresh data from the given file. */
	public static DeliveryServer start(String dataFile) throws IOException {
		DeliveryServer server = new DeliveryServer(dataFile);
		server.http.start();
		return server;
	}

	public void stop() {
		http.stop(0);
	}

	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? args[0] : "stubs/server/data.json");
		System.out.println("Delivery server stand-in listening on 127.0.0.1:443");
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().replaceAll("/+", "/");
		String endpoint = path.substring(path.lastIndexOf('/') + 1);
		JsonObject reply;
		try (Reader body = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
			JsonObject request = JsonParser.parseReader(body).getAsJsonObject();
			synchronized (this) {
				reply = answer(endpoint, request);
			}
		} catch (RuntimeException e) {
			reply = status(false, "Bad request: " + e.getMessage());
		}
		if (endpoint.equals("AddFund")) {
			JsonObject wrapped = new JsonObject();
			wrapped.add("innerData", reply);
			reply = wrapped;
		}
		byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private JsonObject answer(String endpoint, JsonObject req) {
		switch (endpoint) {
		case "DeliveryMemberLogin": {
			for (Staff s : staff.values()) {
				if (s.Email.equalsIgnoreCase(str(req, "email")) && s.Password.equals(str(req, "password"))) {
					JsonObject p = new JsonObject();
					p.addProperty("MembershipID", s.MembershipID);
					p.addProperty("UserName", s.UserName);
					p.addProperty("UserEmail", s.Email);
					return ok("Login successful", p);
				}
			}
			return status(false, "Invalid email or password");
		}
		case "FieldBoyDeliveryDetails_V5":
		case "FieldBoyDeliveryDetails_v3": {
			String staffId = id(req, endpoint.endsWith("V5") ? "membershipId" : "MembershipId");
			if (!staff.containsKey(staffId)) {
				return status(false, "Unknown delivery member " + staffId);
			}
			JsonArray list = new JsonArray();
			for (Order o : orders.values()) {
				if (o.StaffId.equals(staffId)) {
					list.add(orderInfo(o));
				}
			}
			return ok("Orders found", list);
		}
		case "GetDeliveryCustomerCollectableAmt_V2": {
			Order o = order(req, "OrderId");
			if (o == null || !o.CustomerId.equals(id(req, "MembershipId"))) {
				return status(false, "Unknown order for this customer");
			}
			Customer c = customers.get(o.CustomerId);
			List<Product> kept = without(o.Products, str(req, "productId"));
			double amount = orderAmount(o, kept);
			double creditUsed = Math.min(c.CreditBalance, amount);
			JsonObject p = new JsonObject();
			p.addProperty("CreditUsedAmt", String.valueOf(creditUsed));
			p.addProperty("CollectableAmount", String.valueOf(Math.max(0, amount - creditUsed - c.CashBalance)));
			p.addProperty("CashBalance", String.valueOf(c.CashBalance));
			p.addProperty("DeliveryCharges", String.valueOf(o.DeliveryCharges));
			return ok("Collectable amount", p);
		}
		case "CustomerLatLongUpdate": {
			Customer c = customers.get(id(req, "membershipId"));
			if (c == null) {
				return status(false, "Unknown customer");
			}
			c.Latitude = str(req, "latitude");
			c.Longitude = str(req, "longitude");
			return ok("Location updated for " + c.CustomerName, null);
		}
		case "ApproveCustomerOrder":
		case "AddFundAndApproveOrder_V3": {
			Order o = order(req, "orderId");
			if (o == null || !o.Status.equals("Dispatched") || !o.CustomerId.equals(id(req, "membershipId"))) {
				return status(false, "This order can't be delivered");
			}
			double amount = 0;
			if (endpoint.equals("AddFundAndApproveOrder_V3")) {
				amount = req.get("Amount").getAsDouble();
				o.Products = without(o.Products, str(req, "productid"));
				addFund(o.CustomerId, id(req, "RefFieldBoyMemID"), str(req, "ModeOfTransaction"), amount);
			}
			Customer c = customers.get(o.CustomerId);
			double due = orderAmount(o, o.Products);
			o.CreditUsed = Math.min(c.CreditBalance, due);
			c.CreditBalance -= o.CreditUsed;
			c.CashBalance -= due - o.CreditUsed;
			o.CollectedAmount += amount;
			o.Status = "Delivered";
			return ok("Order " + o.OrderId + " delivered", null);
		}
		case "RejectCustomerOrder": {
			Order o = order(req, "orderId");
			if (o == null || !o.Status.equals("Dispatched") || !o.CustomerId.equals(id(req, "membershipId"))) {
				return status(false, "This order can't be marked not delivered");
			}
			o.Status = "NotDelivered";
			o.Comment = str(req, "comment");
			return ok("Order " + o.OrderId + " marked not delivered", null);
		}
		case "AddFund": {
			Customer c = customers.get(id(req, "RefMemberShipId"));
			if (c == null) {
				return status(false, "Unknown customer");
			}
			addFund(c.MembershipId, id(req, "RefFieldBoyMemID"), str(req, "ModeOfTransaction"),
					req.get("Amount").getAsDouble());
			return status(true, "Amount added");
		}
		case "getDeliveryBoyAccountSummary": {
			String staffId = id(req, "FieldBoyId");
			if (!staff.containsKey(staffId)) {
				return status(false, "Unknown delivery member " + staffId);
			}
			Map<String, double[]> delivered = new TreeMap<>(), assigned = new TreeMap<>();
			SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd'T'00:00:00", Locale.US);
			for (Order o : orders.values()) {
				if (o.StaffId.equals(staffId)) {
					String date = day.format(o.date);
					count(assigned, date, o);
					if (o.Status.equals("Delivered")) {
						count(delivered, date, o);
					}
				}
			}
			JsonArray payload = new JsonArray();
			payload.add(dateWise(delivered));
			payload.add(dateWise(assigned));
			return ok("Summary", payload);
		}
		case "TrackDeliveryBoy": {
			Staff s = staff.get(id(req, "MembershipId"));
			if (s == null) {
				return status(false, "Unknown delivery member");
			}
			s.Latitude = req.get("Latitude").getAsDouble();
			s.Longitude = req.get("Longitude").getAsDouble();
			boolean pending = false;
			for (Order o : orders.values()) {
				pending |= o.StaffId.equals(s.MembershipID) && o.Status.equals("Dispatched");
			}
			JsonObject p = new JsonObject();
			p.addProperty("NeedMoreUpdate", pending);
			return ok("Position saved", p);
		}
		default:
			return status(false, "Unknown service " + endpoint);
		}
	}

	private JsonObject orderInfo(Order o) {
		Customer c = customers.get(o.CustomerId);
		double amount = orderAmount(o, o.Products);
		double creditUsed = o.Status.equals("Dispatched") ? Math.min(c.CreditBalance, amount) : o.CreditUsed;
		double due = o.Status.equals("Dispatched") ? amount - creditUsed : 0;
		JsonObject j = new JsonObject();
		j.addProperty("OrderId", o.OrderId);
		j.addProperty("MembershipId", c.MembershipId);
		j.addProperty("CustomerName", c.CustomerName);
		j.addProperty("Address", c.Address);
		j.addProperty("Location", c.Location);
		j.addProperty("City", c.City);
		j.addProperty("MobileNo", c.MobileNo);
		j.addProperty("Latitude", c.Latitude);
		j.addProperty("Longitude", c.Longitude);
		j.addProperty("DeliveryDate", new SimpleDateFormat("MMM dd yyyy hh:mma", Locale.US).format(o.date));
		j.addProperty("TimeSlotId", o.TimeSlotId);
		j.addProperty("Status", o.Status);
		j.add("ProductList", new Gson().toJsonTree(o.Products));
		j.addProperty("OrderAmount", amount);
		j.addProperty("CreditUsed", creditUsed);
		j.addProperty("CashBalance", c.CashBalance);
		j.addProperty("CollectedAmount", o.CollectedAmount);
		j.addProperty("CollectableAmount", Math.max(0, due - c.CashBalance));
		j.addProperty("DeliveryCharges", o.DeliveryCharges);
		j.addProperty("HandlingCharges", o.HandlingCharges);
		j.addProperty("TodayDepositedAmount", 0);
		return j;
	}

	private static double orderAmount(Order o, List<Product> products) {
		double amount = o.DeliveryCharges + o.HandlingCharges;
		for (Product p : products) {
			amount += p.TotPrice;
		}
		return amount;
	}

	/** The products whose ids are not in the comma-separated list ("0" removes none). */
	private static List<Product> without(List<Product> products, String removedIds) {
		List<String> removed = Arrays.asList(removedIds.split(","));
		List<Product> kept = new ArrayList<>();
		for (Product p : products) {
			if (!removed.contains(String.valueOf(p.ProductId))) {
				kept.add(p);
			}
		}
		return kept;
	}

	private void addFund(String customerId, String staffId, String mode, double amount) {
		Fund f = new Fund();
		f.CustomerId = customerId;
		f.StaffId = staffId;
		f.Mode = mode;
		f.Amount = amount;
		funds.add(f);
		customers.get(customerId).CashBalance += amount;
	}

	private static void count(Map<String, double[]> days, String date, Order o) {
		double[] d = days.get(date);
		if (d == null) {
			days.put(date, d = new double[3]);
		}
		d[0]++;
		d[1] += o.CollectedAmount;
		d[2] += orderAmount(o, o.Products);
	}

	private static JsonArray dateWise(Map<String, double[]> days) {
		JsonArray list = new JsonArray();
		for (Map.Entry<String, double[]> e : days.entrySet()) {
			JsonObject d = new JsonObject();
			d.addProperty("OrderDate", e.getKey());
			d.addProperty("OrderCount", (int) e.getValue()[0]);
			d.addProperty("CollectedAmount", e.getValue()[1]);
			d.addProperty("OrderAmount", e.getValue()[2]);
			JsonObject row = new JsonObject();
			row.add("DateWise", d);
			list.add(row);
		}
		return list;
	}

	private Order order(JsonObject req, String key) {
		return orders.get(id(req, key));
	}

	private static String str(JsonObject req, String key) {
		return req.get(key).getAsString();
	}

	/** An id sent as a string, an integer or a double (501.0) as the string "501". */
	private static String id(JsonObject req, String key) {
		String s = str(req, key);
		return s.endsWith(".0") ? s.substring(0, s.length() - 2) : s;
	}

	private static JsonObject status(boolean ok, String message) {
		JsonObject j = new JsonObject();
		j.addProperty("Status", ok);
		j.addProperty("Code", ok ? "OK" : "ERROR");
		j.addProperty("Message", message);
		return j;
	}

	private static JsonObject ok(String message, JsonElement payload) {
		JsonObject j = status(true, message);
		if (payload != null) {
			j.add("Payload", payload);
		}
		return j;
	}
}
