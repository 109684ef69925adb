/*
 * Each POST to /{Class}/{Method}.json is parsed into a sorted map of form fields, checked against
 * an HMAC-SHA1 signature when a secret is set, tied to a customer through its token or accepted
 * with the app token, and then passed to the handler that routes() registered for that method; the
 * result comes back inside a Status/Data envelope, and an Err turns into its own HTTP status. GET
 * requests go to serve() instead. Tokens, orders and parking directories are kept only in memory
 * next to the catalogue loaded by the constructor. handle() is synchronized, so requests reach
 * that state one at a time.
 */
package com.lordaren.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lordaren.android.AppConfiguration;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.FileInputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.IsoFields;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.BiFunction;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stands in for the shop's API server (POST {host}/{Class}/{Method}.json, form fields signed with
 * HMAC-SHA1, JSON answers) and for the shop's news feed ({host}/{language}/RSS/All/index.xml), which
 * cannot be had. It serves the product photos, datasheets and pages its answers link to. The
 * catalogue, customers and news come from shop-data.json; orders and parking lists live in memory.
 * It listens on 127.0.0.1 only, over HTTP and, with a self-signed certificate for 127.0.0.1 made for the run, over TLS.
 */
public final class ApiServer {
	static final Gson GSON = new Gson();
	static final SecureRandom RND = new SecureRandom();
	public static final String STORE_PASSWORD = "changeit";
	static String store;
	static SSLContext ssl;
	static final byte[] PDF = "%PDF-1.1\n1 0 obj<</Type/Catalog/Pages 2 0 R>>endobj\n2 0 obj<</Type/Pages/Kids[3 0 R]/Count 1>>endobj\n3 0 obj<</Type/Page/Parent 2 0 R/MediaBox[0 0 200 100]>>endobj\ntrailer<</Root 1 0 R>>\n%%EOF\n"
			.getBytes(StandardCharsets.US_ASCII);

	interface H { JsonObject run(Req r); }

	static final class Err extends RuntimeException {
		final int http;
		Err(int http, String code) { super(code); this.http = http; }
	}

	static final class Req {
		Map<String, String> p; String lang, host; JsonObject c;
	}

	static final class Line { int id, amount; String sym; }

	static final class Order {
		long no; JsonObject c; String ref = "", ship, inv, del, pay, date, country = ""; Date created = new Date(); boolean done;
		List<Line> lines = new ArrayList<>();
	}

	static final class Dir {
		String id, owner, name, desc, level, token; JsonObject c; boolean pub; Date created = new Date(), modified = created;
		List<Item> items = new ArrayList<>();
	}

	static final class Item { String id, sym; int amount; Dir dir; Date created = new Date(), modified = created; }

	final JsonObject d;
	final String appToken, secret;
	HttpServer http;
	int port;
	HttpsServer https;
	final Map<String, H> handlers = new HashMap<>();
	final Map<String, JsonObject> tokens = new HashMap<>(), products = new LinkedHashMap<>(), cats = new HashMap<>();
	final Map<String, String> parent = new HashMap<>();
	final List<Order> orders = new ArrayList<>();
	final List<Dir> dirs = new ArrayList<>();
	long seq = 50000;
	int requests;

	/** Starts on 127.0.0.1:port (0 = any free port). A null secret turns the signature check off. */
	public static ApiServer start(int port, String appToken, String secret) throws IOException {
		return new ApiServer(port, appToken, secret);
	}

	public static void main(String[] a) throws IOException {
		ApiServer s = start(a.length > 0 ? Integer.parseInt(a[0]) : 8080, AppConfiguration.getApiToken(), AppConfiguration.getApiSecret());
		System.out.println("API " + s.getUrl() + "  feed host " + s.getFeedHost());
	}

	/** The API host, e.g. http://127.0.0.1:8080, for Api.init or the lordaren.api.host property. */
	public String getUrl() {
		return "http://127.0.0.1:" + port;
	}

	/** The API host over TLS, e.g. https://127.0.0.1:8443 (its listener starts on the first call); trust it through getKeyStore() and STORE_PASSWORD. */
	public synchronized String getTlsUrl() throws IOException {
		if (https == null) {
			https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			https.setHttpsConfigurator(new HttpsConfigurator(ssl()));
			https.createContext("/", this::handle);
			https.start();
		}
		return "https://127.0.0.1:" + https.getAddress().getPort();
	}

	/** The PKCS12 file holding the certificate of getTlsUrl() once that has run, for the javax.net.ssl.trustStore property. */
	public static String getKeyStore() {
		return store;
	}

	/** The feed host with its trailing slash, for the lordaren.feed.host property. */
	public String getFeedHost() {
		return getUrl() + "/";
	}

	public void stop() {
		setReachable(false);
		if (https != null) https.stop(0);
	}

	/** Unreachable: the HTTP listener closes, so connections are refused, and the data stays; reachable: it listens on its port again. */
	public void setReachable(boolean reachable) {
		if (!reachable && http != null) {
			http.stop(0);
			http = null;
		}
		try {
			if (reachable && http == null) listen();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Forgets the customer tokens issued so far: the shop ends those sessions, and their next call is refused. */
	public synchronized void revokeTokens() {
		tokens.clear();
	}

	void listen() throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
		http.start();
		port = http.getAddress().getPort();
	}

	ApiServer(int port, String appToken, String secret) throws IOException {
		this.appToken = appToken;
		this.secret = secret;
		d = JsonParser.parseReader(new InputStreamReader(ApiServer.class.getResourceAsStream("/shop-data.json"), StandardCharsets.UTF_8)).getAsJsonObject();
		for (JsonElement e : d.getAsJsonArray("products")) products.put(s(e, "Symbol"), e.getAsJsonObject());
		index(d.getAsJsonObject("categories"), null);
		routes();
		this.port = port;
		listen();
	}

	/** Makes the key pair and certificate with the JDK's keytool once per run. */
	static synchronized SSLContext ssl() throws IOException {
		if (ssl != null) return ssl;
		try {
			java.io.File f = Files.createTempFile("api-server", ".p12").toFile();
			f.delete();
			f.deleteOnExit();
			if (new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keyalg", "RSA", "-alias", "api", "-dname", "CN=127.0.0.1",
					"-ext", "SAN=ip:127.0.0.1", "-validity", "2", "-storetype", "PKCS12", "-keystore", f.getPath(), "-storepass", STORE_PASSWORD)
					.inheritIO().start().waitFor() != 0) throw new IOException("keytool failed");
			KeyStore ks = KeyStore.getInstance("PKCS12");
			try (FileInputStream in = new FileInputStream(f)) { ks.load(in, STORE_PASSWORD.toCharArray()); }
			KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
			kmf.init(ks, STORE_PASSWORD.toCharArray());
			SSLContext c = SSLContext.getInstance("TLS", "SunJSSE");
			c.init(kmf.getKeyManagers(), null, null);
			store = f.getPath();
			return ssl = c;
		} catch (InterruptedException | java.security.GeneralSecurityException e) {
			throw new IOException(e);
		}
	}

	void index(JsonObject c, String up) {
		cats.put(s(c, "Id"), c);
		if (up != null) parent.put(s(c, "Id"), up);
		for (JsonElement e : arr(c, "SubTree")) index(e.getAsJsonObject(), s(c, "Id"));
	}

	void on(String m, H h) { handlers.put(m, h); }

	void routes() {
		on("Auth/AuthInit", r -> o("Result", o("Token", appToken)));
		on("Auth/Login", this::login);
		on("Utils/GetCountries", r -> o("CountryList", map(d.getAsJsonArray("countries"), e -> {
			JsonObject c = e.getAsJsonObject().deepCopy();
			c.addProperty("Name", loc(c.get("Name"), r.lang));
			return c;
		})));
		on("Products/GetCategories", r -> o("CategoryTree", tree(r, d.getAsJsonObject("categories"), 0)));
		on("Products/Search", this::search);
		on("Products/GetSymbols", r -> {
			JsonArray a = new JsonArray();
			for (JsonObject p : products.values()) if (under(s(p, "CategoryId"), r.p.get("SearchCategory"))) a.add(s(p, "Symbol"));
			return o("SymbolList", a);
		});
		on("Products/GetProducts", r -> o("ProductList", each(r, (p, i) -> prod(r, p)), "Language", r.lang));
		on("Products/GetProductsFiles", r -> o("ProductList", each(r, (p, i) -> put(prod(r, p), "Files", files(r, p)))));
		on("Products/GetParameters", r -> o("Language", r.lang, "ProductList", each(r, (p, i) -> put(prod(r, p), "ParameterList", params(r, p)))));
		on("Products/GetPrices", this::prices);
		on("Products/GetStocks", this::prices);
		on("Products/GetPricesAndStocks", this::prices);
		on("Products/GetDeliveryTime", r -> o("ProductList", each(r, (p, i) -> put(prod(r, p), "DeliveryList",
				avail(p, positive(num(r.p.get("AmountList[" + i + "]"), 1)))))));

		on("Customer/GetDetails", r -> o("Customer", r.c.get("Customer")));
		on("Customer/AcceptTerms", r -> { r.c.addProperty("TermsAccepted", rfc(new Date())); return o(); });
		on("Customer/GetAddresses", r -> o("Addresses", o("InvoiceSendAddresses", r.c.get("Invoice"), "PayerAddress", address(r.c, s(r.c, "Payer")),
				"ShippingAddresses", map(arr(r.c, "Shipping"), e -> address(r.c, e.getAsString())), "Details", r.c.get("Addresses"))));
		on("Customer/GetDeliveryPayments", r -> o("Addresses", map(arr(r.c, "Shipping"), a -> o("AddressNumber", a,
				"DeliveryList", map(d.getAsJsonArray("deliveries"), e -> o("DeliveryId", s(e, "DeliveryId"), "DeliveryName", loc(e.getAsJsonObject().get("Name"), r.lang),
						"PaymentList", map(arr(e.getAsJsonObject(), "Payments"), id -> {
							JsonObject pm = d.getAsJsonObject("payments").getAsJsonObject(id.getAsString());
							return o("PaymentId", id, "PaymentName", loc(pm.get("Name"), r.lang), "IsDepositPayment", pm.get("Deposit"));
						})))))));

		on("Order/CreateOrder", r -> {
			Order o = new Order();
			o.no = ++seq;
			o.c = r.c;
			o.ref = r.p.getOrDefault("OrderCustomerNumber", "");
			o.ship = arr(r.c, "Shipping").get(0).getAsString();
			o.inv = arr(r.c, "Invoice").get(0).getAsString();
			JsonObject cu = r.c.getAsJsonObject("Customer"), dl = delivery(s(cu, "DefaultDelivery"));
			dl = dl != null ? dl : d.getAsJsonArray("deliveries").get(0).getAsJsonObject();
			o.del = s(dl, "DeliveryId");
			o.pay = arr(dl, "Payments").contains(cu.get("DefaultPayment")) ? s(cu, "DefaultPayment") : arr(dl, "Payments").get(0).getAsString();
			o.date = LocalDate.now().toString();
			orders.add(o);
			return o("Order", order(r, o));
		});
		on("Order/AddToOrder", r -> {
			Order o = order(r);
			JsonObject p = product(first(r, "SymbolList[0]", "Symbol"));
			int a = checkAmount(p, num(first(r, "AmountList[0]", "Amount"), 0));
			Line l = o.lines.stream().filter(x -> x.sym.equals(s(p, "Symbol"))).findFirst().orElse(null);
			if (l == null) {
				l = new Line();
				l.id = o.lines.stream().mapToInt(x -> x.id).max().orElse(0) + 1;
				l.sym = s(p, "Symbol");
				o.lines.add(l);
			}
			l.amount += a;
			String cc = s(r.c, "Credit");
			return o("Order", o("OrderItemId", l.id, "CreditControlStatus", cc == null ? "OK" : cc));
		});
		on("Order/ChangeInOrder", r -> {
			Order o = order(r);
			Line l = line(o, r.p.get("OrderItemId"));
			l.amount = checkAmount(product(l.sym), num(r.p.get("Amount"), 0));
			return o("Order", order(r, o));
		});
		on("Order/DeleteFromOrder", r -> {
			Order o = order(r);
			for (String id : list(r, "OrderItemIdList", "OrderItemId")) o.lines.remove(line(o, id));
			return o();
		});
		on("Order/DeleteOrder", r -> { orders.remove(order(r)); return o(); });
		on("Order/GetOpenOrders", r -> {
			JsonArray a = new JsonArray();
			for (Order o : orders) if (o.c == r.c && !o.done) a.add(order(r, o));
			JsonArray b = new JsonArray();
			for (int i = a.size() - 1; i >= 0; i--) b.add(a.get(i));
			return o("OrderList", b);
		});
		on("Order/GetOrder", r -> o("Order", order(r, order(r))));
		on("Order/ChangeOrderHeader", r -> {
			Order o = order(r);
			String ship = r.p.get("OrderShippingAddress"), inv = r.p.get("OrderInvoiceAddress"), del = r.p.get("OrderShippingCondition"),
					pay = r.p.get("OrderPayment"), date = r.p.getOrDefault("OrderExpectedShipDate", "");
			JsonObject dl = delivery(del);
			if (!has(arr(r.c, "Shipping"), ship) || !has(arr(r.c, "Invoice"), inv) || dl == null || !has(arr(dl, "Payments"), pay)
					|| !date.matches("\\d{4}-\\d\\d-\\d\\d") || date.compareTo(LocalDate.now().toString()) < 0) throw new Err(400, "E_INVALID_ORDER_HEADER");
			o.ship = ship; o.inv = inv; o.del = del; o.pay = pay; o.date = date;
			o.ref = r.p.getOrDefault("OrderCustomerNumber", "");
			o.country = r.p.getOrDefault("OrderCountry", "");
			return o("Order", order(r, o));
		});
		on("Order/FinishOrder", r -> {
			Order o = order(r);
			String cc = s(r.c, "Credit");
			if (o.lines.isEmpty()) throw new Err(400, "E_ORDER_EMPTY");
			if ("DP".equals(o.pay) && r.p.getOrDefault("OrderConfirmationEmail", "").isEmpty()) throw new Err(400, "E_EMAIL_REQUIRED");
			if (cc != null && !cc.equals("E_LOCK_CREDIT_WARNING")) throw new Err(400, cc);
			if (!s(address(r.c, o.ship), "DeliveryLock").isEmpty()) throw new Err(400, "E_ORDER_LOCKED");
			o.done = true;
			for (Line l : o.lines) product(l.sym).addProperty("Stock", Math.max(0, num(s(product(l.sym), "Stock"), 0) - l.amount));
			return o("Order", order(r, o));
		});

		on("Parking/GetDirectories", r -> o("DirectoryList", dirList(r, visible(r))));
		on("Parking/CreateDirectory", r -> {
			Dir x = info(r, new Dir());
			x.id = Long.toString(++seq);
			x.c = r.c;
			x.owner = s(r.c, "Login");
			x.token = rnd(32);
			dirs.add(x);
			return o("ParkingDirectoryId", x.id, "PublicToken", x.token);
		});
		on("Parking/SetDirectoryInfo", r -> { info(r, dir(r, r.p.get("ParkingDirectoryId"))).modified = new Date(); return o(); });
		on("Parking/RemoveDirectories", r -> {
			for (String id : list(r, "ParkingDirectoryIdList", "ParkingDirectoryId")) dirs.remove(dir(r, id));
			return o();
		});
		on("Parking/AddProducts", r -> {
			Dir x = dir(r, r.p.get("ParkingDirectoryId"));
			List<String> sy = list(r, "SymbolList", "Symbol"), am = list(r, "AmountList", "Amount");
			for (int i = 0; i < sy.size(); i++) {
				String s = s(product(sy.get(i)), "Symbol");
				int a = positive(num(i < am.size() ? am.get(i) : null, 0));
				Item it = x.items.stream().filter(y -> y.sym.equals(s)).findFirst().orElse(null);
				if (it == null) {
					it = new Item();
					it.id = Long.toString(++seq);
					it.sym = s;
					it.dir = x;
					x.items.add(it);
				}
				it.amount += a;
				it.modified = x.modified = new Date();
			}
			return o();
		});
		on("Parking/AlterProducts", r -> {
			List<String> ids = list(r, "ParkingItemIdList", "ParkingItemId"), am = list(r, "AmountList", "Amount");
			for (int i = 0; i < ids.size(); i++) {
				Item it = item(r, ids.get(i));
				it.amount = positive(num(i < am.size() ? am.get(i) : null, 0));
				it.modified = it.dir.modified = new Date();
			}
			return o();
		});
		on("Parking/RemoveProducts", r -> {
			for (String id : list(r, "ParkingItemIdList", "ParkingItemId")) {
				Item it = item(r, id);
				it.dir.items.remove(it);
				it.dir.modified = new Date();
			}
			return o();
		});
		on("Parking/GetProducts", r -> o("ProductList", items(r, List.of(dir(r, r.p.get("ParkingDirectoryId"))))));
		on("Parking/GetPublicDirectories", r -> o("DirectoryList", dirList(r, published(r))));
		on("Parking/GetPublicProducts", r -> o("ProductList", items(r, published(r))));
		on("Parking/RegeneratePublicToken", r -> {
			Dir x = dir(r, r.p.get("ParkingDirectoryId"));
			x.token = rnd(32);
			x.modified = new Date();
			return o("ParkingPublicToken", x.token);
		});
	}

	static boolean customerOnly(String m) {
		return m.startsWith("Customer/") || m.startsWith("Order/") || m.startsWith("Messages/") || m.startsWith("Parking/") && !m.startsWith("Parking/GetPublic");
	}

	synchronized void handle(HttpExchange x) throws IOException {
		x.getResponseHeaders().add("X-Request-ID", Integer.toString(++requests));
		String path = x.getRequestURI().getPath(), base = (x instanceof HttpsExchange ? "https://" : "http://") + x.getRequestHeaders().getFirst("Host");
		if ("GET".equals(x.getRequestMethod())) {
			serve(x, path, base);
			return;
		}
		int status = 200;
		JsonObject out;
		try {
			TreeMap<String, String> p = new TreeMap<>();
			for (String kv : new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
				int i = kv.indexOf('=');
				if (i > 0) p.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
			}
			String m = path.endsWith(".json") ? path.substring(1, path.length() - 5) : "", sig = p.remove("ApiSignature");
			H h = handlers.get(m);
			if (h == null) throw new Err(404, "E_UNKNOWN_METHOD");
			Req r = new Req();
			r.p = p;
			r.lang = p.getOrDefault("Language", "en").toLowerCase(Locale.ROOT);
			r.host = "//" + x.getRequestHeaders().getFirst("Host");
			// com.lordaren.api asks for the catalogue tree unsigned, with a fixed token; the tree is public.
			if (sig != null || !m.equals("Products/GetCategories")) {
				if (secret != null && !sign(base + path, p).equals(sig)) throw new Err(403, "E_AUTH_INVALID_SIGNATURE");
				r.c = tokens.get(p.get("Token"));
				if (r.c == null && !appToken.equals(p.get("Token"))) throw new Err(403, "E_AUTH_INVALID_TOKEN");
				if (r.c == null && customerOnly(m)) throw new Err(403, "E_AUTH_CUSTOMER_REQUIRED");
			}
			out = o("Status", "OK", "Data", h.run(r));
			if (m.equals("Parking/GetPublicProducts")) out.addProperty("Language", r.lang);
		} catch (Err e) {
			status = e.http;
			out = o("Status", e.getMessage(), "Error", e.getMessage(), "Data", new JsonArray(), "__", e.getMessage());
		} catch (RuntimeException e) {
			status = 500;
			out = o("Status", "E_SERVER_ERROR", "Error", String.valueOf(e), "Data", new JsonArray(), "__", String.valueOf(e));
		}
		send(x, status, "application/json; charset=UTF-8", GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
	}

	String sign(String url, TreeMap<String, String> p) {
		try {
			StringBuilder b = new StringBuilder();
			for (Map.Entry<String, String> e : p.entrySet())
				b.append(b.length() == 0 ? "" : "&").append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
			String enc = b.toString().replace("+", "%20").replace("*", "%2A").replace("~", "%7E");
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
			String base = "POST&" + URLEncoder.encode(url, "UTF-8") + "&" + URLEncoder.encode(enc, "UTF-8");
			return Base64.getEncoder().encodeToString(mac.doFinal(base.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static void send(HttpExchange x, int status, String type, byte[] body) throws IOException {
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(status, body.length);
		x.getResponseBody().write(body);
		x.close();
	}

	/** Feed, ad banner and its page, photos, datasheets, product pages and public parking pages. */
	void serve(HttpExchange x, String path, String base) throws IOException {
		String[] s = path.split("/");
		String name = s.length == 3 ? s[2].replaceAll("\\.\\w+$", "") : "";
		if (s.length == 5 && path.endsWith("/RSS/All/index.xml")) {
			send(x, 200, "application/rss+xml; charset=UTF-8", rss(base, s[1].toLowerCase(Locale.ROOT)).getBytes(StandardCharsets.UTF_8));
		} else if (s.length == 4 && s[2].equals("Banner") && (s[3].equals("index.html") || s[3].equals("ad.html"))) {
			send(x, 200, "text/html; charset=UTF-8", banner(base, s[1], s[3].equals("ad.html")).getBytes(StandardCharsets.UTF_8));
		} else if (s.length == 3 && s[1].equals("img")) {
			BufferedImage im = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = im.createGraphics();
			Color c = Color.getHSBColor((name.hashCode() & 255) / 255f, .35f, .95f);
			g.setColor(c);
			g.fillRect(0, 0, 96, 96);
			g.setColor(c.darker());
			g.fillRect(20, 28, 56, 40);
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			ImageIO.write(im, "png", b);
			send(x, 200, "image/png", b.toByteArray());
		} else if (s.length == 3 && s[1].equals("doc")) {
			send(x, 200, "application/pdf", PDF);
		} else if (s.length == 3 && s[1].equals("p") && products.containsKey(name)) {
			JsonObject p = products.get(name);
			send(x, 200, "text/html; charset=UTF-8", ("<html><body><h1>" + name + "</h1><img src=\"/img/" + name + ".png\"/><p>" + esc(s(p, "Producer")) + ": "
					+ esc(loc(p.get("Description"), "en")) + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
		} else if (s.length == 3 && s[1].equals("parking") && dirs.stream().anyMatch(y -> y.pub && y.token.equals(name))) {
			StringBuilder b = new StringBuilder("<html><body>");
			for (Dir y : dirs) if (y.pub && y.token.equals(name)) {
				b.append("<h1>").append(esc(y.name)).append("</h1><p>").append(esc(y.desc)).append("</p><ul>");
				for (Item it : y.items) b.append("<li><a href=\"/p/").append(it.sym).append("\">").append(it.sym).append("</a> x ").append(it.amount).append("</li>");
				b.append("</ul>");
			}
			send(x, 200, "text/html; charset=UTF-8", b.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8));
		} else {
			send(x, 404, "text/plain", "Not found".getBytes(StandardCharsets.US_ASCII));
		}
	}

	/** The news' ad banner: one link to its ad page. */
	static String banner(String base, String lang, boolean page) {
		return page ? "<html><body><h1>Tools of the week</h1><p>Soldering stations and tweezers, 10% off.</p></body></html>"
				: "<html><body><a href=\"" + base + "/" + esc(lang) + "/Banner/ad.html\">Tools of the week</a></body></html>";
	}

	String rss(String base, String lang) {
		StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\"><channel><title>News</title><link>")
				.append(base).append("/</link><description>Shop news</description>\n");
		for (JsonElement e : d.getAsJsonArray("news")) {
			JsonObject n = e.getAsJsonObject(), p = product(s(n, "Symbol"));
			Date date = Date.from(LocalDate.parse(s(n, "Date")).atTime(10, 0).atZone(ZoneId.systemDefault()).toInstant());
			b.append("<item><title>").append(esc(loc(n.get("Title"), lang))).append("</title><link>").append(base).append("/p/").append(s(p, "Symbol"))
					.append("</link><description><![CDATA[<p><img src=\"").append(base).append("/img/").append(s(p, "Symbol")).append(".png\"/></p><p>")
					.append(loc(n.get("Text"), lang)).append("</p>]]></description><category>").append(esc(loc(cats.get(s(p, "CategoryId")).get("Name"), lang)))
					.append("</category><pubDate>").append(rfc(date)).append("</pubDate></item>\n");
		}
		return b.append("</channel></rss>\n").toString();
	}

	JsonObject login(Req r) {
		String l = first(r, "Login", "Username", "Email");
		for (JsonElement e : d.getAsJsonArray("customers")) {
			JsonObject c = e.getAsJsonObject();
			if (l != null && (l.equalsIgnoreCase(s(c, "Login")) || l.equalsIgnoreCase(s(c.get("Customer"), "ContactEmail")))
					&& s(c, "Password").equals(r.p.get("Password"))) {
				String t = rnd(50);
				tokens.put(t, c);
				return o("Result", o("Token", t));
			}
		}
		throw new Err(400, "E_AUTH_INVALID_CREDENTIALS");
	}

	// ---- catalogue

	JsonObject tree(Req r, JsonObject c, int depth) {
		String id = s(c, "Id");
		JsonArray sub = new JsonArray();
		int total = 0;
		for (JsonElement e : arr(c, "SubTree")) {
			JsonObject t = tree(r, e.getAsJsonObject(), depth + 1);
			total += t.get("TotalProducts").getAsInt();
			sub.add(t);
		}
		if (sub.isEmpty()) for (JsonObject p : products.values()) if (id.equals(s(p, "CategoryId"))) total++;
		return o("Id", id, "ParentId", parent.getOrDefault(id, ""), "Depth", depth, "Name", loc(c.get("Name"), r.lang), "TotalProducts", total,
				"Thumbnail", r.host + "/img/c" + id + ".png", "SubTree", sub);
	}

	boolean under(String cat, String top) {
		for (String c = cat; top != null; c = parent.get(c)) if (c == null || c.equals(top)) return c != null;
		return true;
	}

	JsonObject search(Req r) {
		String q = r.p.getOrDefault("SearchPlain", "").toLowerCase(Locale.ROOT), top = r.p.get("SearchCategory");
		if (top != null && !cats.containsKey(top)) throw new Err(404, "E_CATEGORY_NOT_FOUND");
		boolean inStock = "1".equals(r.p.get("SearchWithStock"));
		List<JsonObject> hits = new ArrayList<>();
		JsonObject counts = new JsonObject();
		for (JsonObject p : products.values()) {
			JsonObject v = prod(r, p);
			String text = String.join("\n", s(v, "Symbol"), s(v, "OriginalSymbol"), s(v, "CustomerSymbol"), s(v, "Producer"), s(v, "Description"));
			if (!under(s(p, "CategoryId"), top) || !text.toLowerCase(Locale.ROOT).contains(q) || inStock && p.get("Stock").getAsInt() <= 0) continue;
			hits.add(v);
			for (String c = s(p, "CategoryId"); c != null; c = parent.get(c)) counts.addProperty(c, counts.has(c) ? counts.get(c).getAsInt() + 1 : 1);
		}
		int lim = positive(num(r.p.get("SearchLimit"), 25)), page = positive(num(r.p.get("SearchPage"), 1));
		JsonArray list = new JsonArray();
		for (int i = (page - 1) * lim; i < Math.min(hits.size(), page * lim); i++) list.add(hits.get(i));
		return o("ProductList", list, "Amount", hits.size(), "PageNumber", page, "CategoryList", counts);
	}

	JsonObject product(String symbol) {
		JsonObject p = symbol == null ? null : products.get(symbol);
		if (p == null) throw new Err(404, "E_PRODUCT_NOT_FOUND");
		return p;
	}

	/** The ProductObject keys of a product, in the request's language. */
	JsonObject prod(Req r, JsonObject p) {
		String s = s(p, "Symbol"), cs = r.c != null && r.c.has("Symbols") ? s(r.c.get("Symbols"), s) : null;
		return o("Symbol", s, "CustomerSymbol", cs == null ? "" : cs, "OriginalSymbol", s, "Producer", p.get("Producer"), "Description", loc(p.get("Description"), r.lang),
				"CategoryId", p.get("CategoryId"), "Category", loc(cats.get(s(p, "CategoryId")).get("Name"), r.lang), "Photo", r.host + "/img/" + s + ".png",
				"Thumbnail", r.host + "/img/" + s + ".png", "ProductInformationPage", r.host + "/p/" + s, "MinAmount", p.get("MinAmount"),
				"Multiples", p.get("Multiples"), "Unit", loc(p.has("Unit") ? p.get("Unit") : d.get("unit"), r.lang), "Weight", p.get("Weight"), "SuppliedAmount", 0,
				"ProductStatusList", p.has("ProductStatusList") ? p.get("ProductStatusList") : new JsonArray());
	}

	/** One entry per SymbolList[i]; an unknown symbol fails the call. */
	JsonArray each(Req r, BiFunction<JsonObject, Integer, JsonObject> f) {
		JsonArray a = new JsonArray();
		List<String> sy = list(r, "SymbolList", null);
		for (int i = 0; i < sy.size(); i++) a.add(f.apply(product(sy.get(i)), i));
		return a;
	}

	JsonObject files(Req r, JsonObject p) {
		String s = r.host + "/img/" + s(p, "Symbol");
		JsonArray photos = new JsonArray();
		photos.add(s + ".png");
		photos.add(s + "-2.png");
		return o("PhotoList", photos, "DocumentList", map(arr(p, "Docs"), t -> o("DocumentType", t, "DocumentUrl", r.host + "/doc/" + s(p, "Symbol") + "-" + t.getAsString() + ".pdf")));
	}

	JsonArray params(Req r, JsonObject p) {
		JsonArray a = new JsonArray();
		for (Map.Entry<String, JsonElement> e : p.getAsJsonObject("Params").entrySet())
			a.add(o("ParameterId", Integer.parseInt(e.getKey()), "ParameterName", loc(d.getAsJsonObject("params").get(e.getKey()), r.lang),
					"ParameterValue", e.getValue(), "ParameterValueId", e.getValue().getAsString().hashCode() & 0xffff));
		return a;
	}

	String currency(Req r) {
		if (r.c != null) return s(r.c.get("Customer"), "Currency");
		String cur = r.p.get("Currency"), cc = r.p.getOrDefault("Country", "PL");
		if (cur != null && d.getAsJsonObject("rates").has(cur)) return cur;
		for (JsonElement e : d.getAsJsonArray("countries")) if (cc.equalsIgnoreCase(s(e, "CountryId"))) return s(e, "Currency");
		return "PLN";
	}

	/** Net list price in PLN for an amount: 10 and 100 times the minimum cost 10 and 20 per cent less. */
	static double listPrice(JsonObject p, int amount) {
		int m = p.get("MinAmount").getAsInt();
		return p.get("Price").getAsDouble() * (amount >= 100 * m ? .8 : amount >= 10 * m ? .9 : 1);
	}

	JsonObject prices(Req r) {
		String cur = currency(r);
		boolean gross = r.c != null && r.c.getAsJsonObject("Customer").get("IsPrivateCustomer").getAsBoolean();
		double f = d.getAsJsonObject("rates").get(cur).getAsDouble() * (gross ? 1 + d.get("vat").getAsDouble() / 100 : 1),
				disc = r.c == null ? 0 : r.c.get("Discount").getAsDouble();
		JsonArray list = each(r, (p, i) -> {
			JsonArray tiers = new JsonArray();
			for (int k : new int[] {1, 10, 100}) {
				int a = k * p.get("MinAmount").getAsInt();
				double l = listPrice(p, a) * f;
				tiers.add(o("Amount", a, "PriceValue", money(l * (1 - disc), 4), "PriceBase", disc > 0 ? money(l, 4) : BigDecimal.ZERO,
						"Special", p.has("Special") && p.get("Special").getAsBoolean()));
			}
			return put(prod(r, p), "PriceList", tiers, "Amount", p.get("Stock"));
		});
		return o("ProductList", list, "PriceType", gross ? "GROSS" : "NET", "Currency", cur, "Language", r.lang,
				"Unit", list.isEmpty() ? null : list.get(0).getAsJsonObject().get("Unit"));
	}

	/** Stock first, the rest by its lead time in weeks: >0 expected that week, 0 waiting for the vendor, <0 unconfirmed. */
	static JsonArray avail(JsonObject p, int n) {
		int s = p.get("Stock").getAsInt(), lead = p.get("Lead").getAsInt();
		JsonArray a = new JsonArray();
		if (s > 0) a.add(o("Amount", Math.min(s, n), "Status", "DS_AVAILABLE_IN_STOCK"));
		if (s < n) a.add(lead > 0 ? o("Amount", n - Math.max(s, 0), "Status", "DS_DATE_AS_WEEK", "Week", "" + LocalDate.now().plusWeeks(lead).get(IsoFields.WEEK_OF_WEEK_BASED_YEAR))
				: o("Amount", n - Math.max(s, 0), "Status", lead == 0 ? "DS_WAITING_FOR_CONFIRMATION_FROM_VENDOR" : "DS_DELIVERY_NEEDS_CONFIRMATION", "Week", lead == 0 ? "" : "" + -lead));
		return a;
	}

	// ---- customer and orders

	static JsonObject address(JsonObject c, String no) {
		for (JsonElement e : arr(c, "Addresses")) if (s(e, "AddressNumber").equals(no)) return e.getAsJsonObject();
		throw new Err(404, "E_ADDRESS_NOT_FOUND");
	}

	JsonObject delivery(String id) {
		for (JsonElement e : d.getAsJsonArray("deliveries")) if (s(e, "DeliveryId").equals(id)) return e.getAsJsonObject();
		return null;
	}

	Order order(Req r) {
		for (Order o : orders) if (o.c == r.c && !o.done && Long.toString(o.no).equals(r.p.get("OrderNumber"))) return o;
		throw new Err(404, "E_ORDER_NOT_FOUND");
	}

	static Line line(Order o, String id) {
		for (Line l : o.lines) if (Integer.toString(l.id).equals(id)) return l;
		throw new Err(404, "E_ORDER_ITEM_NOT_FOUND");
	}

	static int checkAmount(JsonObject p, int a) {
		if (a < Math.max(1, p.get("MinAmount").getAsInt()) || a % p.get("Multiples").getAsInt() != 0) throw new Err(400, "E_INVALID_AMOUNT");
		return a;
	}

	JsonObject order(Req r, Order o) {
		JsonObject cu = o.c.getAsJsonObject("Customer");
		String cur = s(cu, "Currency");
		double rate = d.getAsJsonObject("rates").get(cur).getAsDouble(), vat = d.get("vat").getAsDouble() / 100, net = 0, weight = 0;
		JsonArray lines = new JsonArray();
		for (Line l : o.lines) {
			JsonObject p = product(l.sym);
			BigDecimal price = money(listPrice(p, l.amount) * (1 - o.c.get("Discount").getAsDouble()) * rate, 4), value = money(price.doubleValue() * l.amount, 2);
			double w = p.get("Weight").getAsDouble() * l.amount;
			net += value.doubleValue();
			weight += w;
			lines.add(put(prod(r, p), "OrderNumber", "" + o.no, "OrderItemId", l.id, "Amount", l.amount, "Price", price, "Value", value, "OrderLineWeight", money(w, 2),
					"OrderLineCurrency", cur, "OrderLineCompleteness", p.get("Stock").getAsInt() >= l.amount, "AmountByDate", avail(p, l.amount)));
		}
		double tn = money(delivery(o.del).get("Net").getAsDouble() * rate, 2).doubleValue();
		return o("OrderNumber", "" + o.no, "OrderCustomerNumber", o.ref, "OrderLineCount", o.lines.size(), "OrderCreateDate", rfc(o.created),
				"OrderExpectedShipDate", o.date, "OrderPayment", o.pay, "OrderShippingCondition", o.del, "OrderCountry", o.country,
				"CreditControlStatus", o.c.get("Credit"), "DeliveryLock", s(address(o.c, o.ship), "DeliveryLock"), "TotalWeight", money(weight, 2),
				"TransportNetPrice", money(tn, 2), "TransportGrossPrice", money(tn * (1 + vat), 2), "NetValue", money(net + tn, 2),
				"GrossValue", money((net + tn) * (1 + vat), 2), "TransportManualPrice", false, "OrderCurrency", cur, "OrderLineCurrency", cur,
				"ContactPersonNumber", o.c.get("ContactPersonNumber"), "ContactPersonName", o.c.get("ContactPersonName"),
				"ContactPersonLastName", o.c.get("ContactPersonLastName"), "OrderInvoiceAddress", o.inv, "OrderPayerAddress", o.c.get("Payer"),
				"OrderShippingAddress", o.ship, "OrderItemList", lines, "VatRates", arrayOf(o("Currency", cur, "Rate", vat * 100, "Value", money((net + tn) * vat, 2))));
	}

	// ---- parking lists

	List<Dir> visible(Req r) {
		List<Dir> l = new ArrayList<>();
		for (Dir x : dirs) if (x.c == r.c && (x.owner.equals(s(r.c, "Login")) || x.level.equals("SHARED"))) l.add(x);
		return l;
	}

	List<Dir> published(Req r) {
		List<Dir> l = new ArrayList<>();
		String id = r.p.get("ParkingDirectoryId");
		for (Dir x : dirs) if (x.pub && x.token.equals(r.p.get("ParkingPublicToken")) && (id == null || id.equals(x.id))) l.add(x);
		return l;
	}

	Dir dir(Req r, String id) {
		for (Dir x : visible(r)) if (x.id.equals(id)) return x;
		throw new Err(404, "E_DIRECTORY_NOT_FOUND");
	}

	Item item(Req r, String id) {
		for (Dir x : visible(r)) for (Item it : x.items) if (it.id.equals(id)) return it;
		throw new Err(404, "E_PARKING_ITEM_NOT_FOUND");
	}

	static Dir info(Req r, Dir x) {
		String name = r.p.getOrDefault("ParkingDirectoryName", "").trim(), level = r.p.getOrDefault("ParkingDirectoryAccessLevel", "PRIVATE");
		if (name.isEmpty()) throw new Err(400, "E_INVALID_DIRECTORY_NAME");
		if (!level.equals("PRIVATE") && !level.equals("SHARED")) throw new Err(400, "E_INVALID_ACCESS_LEVEL");
		x.name = name;
		x.level = level;
		x.desc = r.p.getOrDefault("ParkingDirectoryDescription", "");
		x.pub = "1".equals(r.p.get("ParkingDirectoryIsPublic"));
		if (x.token == null) x.token = rnd(32);
		return x;
	}

	static JsonArray dirList(Req r, List<Dir> l) {
		JsonArray a = new JsonArray();
		for (Dir x : l) a.add(o("ParkingDirectoryId", x.id, "ParkingDirectoryName", x.name, "ParkingDirectoryDescription", x.desc, "ParkingDirectoryAccessLevel", x.level,
				"TotalProducts", x.items.size(), "CreationDate", rfc(x.created), "LastModificationDate", rfc(x.modified), "ParkingDirectoryIsPublic", x.pub,
				"ParkingPublicToken", x.token, "ParkingDirectoryPublicUrl", x.pub ? r.host + "/parking/" + x.token : ""));
		return a;
	}

	JsonArray items(Req r, List<Dir> l) {
		JsonArray a = new JsonArray();
		for (Dir x : l) for (Item it : x.items) a.add(put(prod(r, product(it.sym)), "Amount", it.amount, "ParkingItemId", it.id, "CreationDate", rfc(it.created),
				"LastModificationDate", rfc(it.modified), "ParkingDirectoryId", x.id));
		return a;
	}

	// ---- helpers

	static JsonObject o(Object... kv) {
		return put(new JsonObject(), kv);
	}

	/** Adds key/value pairs; null values are left out. */
	static JsonObject put(JsonObject j, Object... kv) {
		for (int i = 0; i < kv.length; i += 2)
			if (kv[i + 1] != null) j.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1] : GSON.toJsonTree(kv[i + 1]));
		return j;
	}

	static JsonArray arrayOf(JsonElement e) {
		JsonArray a = new JsonArray();
		a.add(e);
		return a;
	}

	static JsonArray map(JsonArray in, java.util.function.Function<JsonElement, JsonElement> f) {
		JsonArray a = new JsonArray();
		for (JsonElement e : in) a.add(f.apply(e));
		return a;
	}

	static JsonArray arr(JsonObject o, String k) {
		return o.has(k) ? o.getAsJsonArray(k) : new JsonArray();
	}

	static boolean has(JsonArray a, String v) {
		return v != null && a.contains(GSON.toJsonTree(v));
	}

	static String s(JsonElement o, String k) {
		JsonElement e = o.getAsJsonObject().get(k);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	/** A localised value: an object by language (English by default) or a plain string. */
	static String loc(JsonElement e, String lang) {
		if (e == null) return "";
		if (!e.isJsonObject()) return e.getAsString();
		JsonObject o = e.getAsJsonObject();
		return (o.has(lang) ? o.get(lang) : o.get("en")).getAsString();
	}

	static String first(Req r, String... keys) {
		for (String k : keys) if (r.p.containsKey(k)) return r.p.get(k);
		return null;
	}

	/** k[0], k[1], ... as sent for a list, or the single field alt. */
	static List<String> list(Req r, String k, String alt) {
		List<String> l = new ArrayList<>();
		for (int i = 0; r.p.containsKey(k + "[" + i + "]"); i++) l.add(r.p.get(k + "[" + i + "]"));
		if (l.isEmpty() && alt != null && r.p.containsKey(alt)) l.add(r.p.get(alt));
		return l;
	}

	static int num(String v, int def) {
		try {
			return v == null || v.isEmpty() ? def : Integer.parseInt(v.trim());
		} catch (NumberFormatException e) {
			throw new Err(400, "E_INVALID_PARAMETER");
		}
	}

	static int positive(int n) {
		if (n <= 0) throw new Err(400, "E_INVALID_AMOUNT");
		return n;
	}

	static BigDecimal money(double v, int scale) {
		return BigDecimal.valueOf(v).setScale(scale, RoundingMode.HALF_UP);
	}

	static String rfc(Date t) {
		return new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US).format(t);
	}

	static String rnd(int n) {
		StringBuilder b = new StringBuilder();
		while (b.length() < n) b.append("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789".charAt(RND.nextInt(62)));
		return b.toString();
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
