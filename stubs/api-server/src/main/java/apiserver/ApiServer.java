// A stand-in for the agency web API (not the real one): answers the app's named statements (/api/easyrecoveryapp)
// from MariaDB, each value bound as a parameter; it runs no SQL that a client sends.
// Usage: java -Ddb.url=jdbc:mariadb://127.0.0.1:3306/rrassociates -Ddb.user=U -Ddb.password=P -cp ... apiserver.ApiServer PORT
package apiserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ApiServer {
    static String dbUrl, dbUser, dbPassword;

    // Named statements of /api/easyrecoveryapp, worked out from their callers. Statements are split by ';'
    // and each result set becomes Table, Table1, ... in order; {n} is argn, bound as a parameter.
    static final Map<String, String> NAMED = new HashMap<>();

    static {
        named(
            // AdminMainActivity: Table Date/count (logins a day), Table1 text/value (users by status),
            // Table2 text/value (registration requests by comment, '-' being pending)
            "APP_DASHBOARD",
            "SELECT DATE_FORMAT(date, '%d-%m-%Y') AS Date, COUNT(*) AS count FROM tblLoginDailyReport"
                    + " GROUP BY date ORDER BY date DESC LIMIT 7;"
                    + "SELECT userStatus AS text, COUNT(*) AS value FROM tblAppUsers GROUP BY userStatus;"
                    + "SELECT IF(comment = '-', 'Pending', comment) AS text, COUNT(*) AS value FROM tblNewRegistration"
                    + " GROUP BY comment",
            // RechargeActivity.fetchBlance: the user's pending recharge
            "USERRECHARGEDETAILS",
            "SELECT id, rechargeStartDate, rechargeEndDate FROM tblRecharge"
                    + " WHERE loginCode = {1} AND status = 'pending' ORDER BY id LIMIT 1",
            // RechargeActivity.applyNow: arg1 recharge id, arg2 loginCode
            "APPLYUSERRECHARGE",
            "UPDATE tblAppUsers u JOIN tblRecharge r ON r.loginCode = u.loginCode AND r.id = {1} AND r.status = 'pending'"
                    + " SET u.rechargeDate = r.rechargeStartDate, u.rechargeEndDate = r.rechargeEndDate, r.status = 'applied'"
                    + " WHERE u.loginCode = {2}",
            // VahanInventory.loadData: Table1 Id/YardName, Table2 Id/Financers
            "VAHANINVENTORY_DATA",
            "SELECT AjencyCode, AjencyName FROM ajency;"
                    + "SELECT id AS Id, yardName AS YardName FROM tblParkingYards ORDER BY yardName;"
                    + "SELECT id AS Id, financerName AS Financers FROM tblFinancers ORDER BY financerName",
            // VahanInventoryListActivity: arg1 loginCode, arg2 ALL or an upper-cased status
            "USER_VAHANINVENTORYLIST",
            "SELECT id AS ID, regNo AS REGNO, ownerName AS OWNER, DATE_FORMAT(repoDate, '%d-%m-%Y') AS DATE,"
                    + " status AS STATUS FROM tblVahanInventory WHERE loginCode = {1} AND ({2} = 'ALL' OR UPPER(status) = {2})"
                    + " ORDER BY id DESC",
            // VahanInventory.SendInventory: arg1..arg16 in this order; VahanDetailUser.SendInventory sends only
            // arg1..arg8: loginCode, userName, regNo, chassisNo, latitude, longitude, date-time, Submit
            "INSERT09",
            "INSERT INTO tblVahanInventory (loginCode, userName, latitude, longitude, regNo, chassisNo, engineNo, model,"
                    + " agreementNo, ownerName, ownerAddress, repoDate, repoLocation, financerId, parkingYardId, remark, status)"
                    + " SELECT {1}, {2}, {3}, {4}, {5}, {6}, {7}, {8}, {9}, {10}, {11}, {12}, {13}, {14}, {15}, {16}, 'Submited'"
                    + " FROM DUAL WHERE {9} IS NOT NULL;"
                    + "INSERT INTO tblVahanInventory (loginCode, userName, regNo, chassisNo, latitude, longitude, entryDate, status)"
                    + " SELECT {1}, {2}, {3}, {4}, {5}, {6}, {7}, 'Submited' FROM DUAL WHERE {9} IS NULL");

        // LoginActivity
        named(
            // fetchAgencyUser: arg1 loginCode, arg2 password
            "LOGIN_USER",
            "select * from tblAppUsers where loginCode={1} and password={2}",
            // fetchAgency: arg1 agencyId
            "LOGIN_AGENCY",
            "select * from tblAgencyUsers where agencyId={1}",
            // fetchOtherData: arg1 rechargeEndDate, arg2 today
            "LOGIN_DAYSLEFT",
            "SELECT DATEDIFF({1}, {2}) AS 'Duration'",
            // updateAppVersionAndLoginInfo: arg1 appVersion, arg2 loginCode, arg3 date, arg4 latitude, arg5 longitude
            "LOGIN_APPVERSION",
            "update tblAppUsers set appVersion={1} where loginCode={2};"
                    + "INSERT INTO tblLoginDailyReport(date, loginCode, latitude, longitude, appVersion) VALUES ({3},{2},{4},{5},{1});",
            // uploadSearchReport: arg1 the rows of getSearchedData, a JSON array of [loginCode, searchinfo, date]
            "LOGIN_SEARCHREPORT",
            "INSERT INTO `tblTeamWork`(`loginCode`, `msgWork`, `date`, `other`) SELECT loginCode, msgWork, date, '-'"
                    + " FROM JSON_TABLE({1}, '$[*]' COLUMNS(loginCode INT PATH '$[0]', msgWork TEXT PATH '$[1]',"
                    + " date VARCHAR(20) PATH '$[2]')) AS t");

        // NewUserRegistrationFormActivity, AdminLoginActivity
        named(
            // NewUserRegistrationFormActivity.Submit: a pending request ('-'); arg1..arg10 in this order
            "NEWUSER_REGISTRATION",
            "INSERT INTO tblNewRegistration  (Name, MobileNo1, MobileNo2, appcode1, appcode2, Email, State, City, comment,reqDate,latitude,longitude)"
                    + " VALUES( {1}, {2}, {3}, {4},  '-', {5}, {6}, {7}, '-', {8}, {9}, {10} )",
            // AdminLoginActivity: arg1 agencyId, arg2 the typed password; a row only when it matches, case and all
            "ADMIN_PANEL_LOGIN",
            "select password from tblAgencyUsers where agencyId={1} and BINARY password={2}");

        // AdminAppUsers, AdminAppUsersAddNew, AdminAppUsersEdit, AdminAppUserRecharge, AdminAppUserRequests
        named(
            // AdminAppUsers.readAppUsers
            "ADMIN_USERSLIST",
            "SELECT tblAppUsers.loginCode as LoginId,tblAppUsers.name as Name,tblAppUsers.address as Address,tblAppUsers.phoneNo as ContactNo,"
                    + "tblAppUsers.userStatus as Status,tblAppUsers.userType as Type,tblAppUsers.rechargeEndDate as RechargeExpDate,"
                    + "if(tblAppUsers.groupId=0 ,'No Group Assigned',tblUserGroups.groupName)as GroupName,tblAppUsers.appVersion as AppVersion"
                    + " FROM tblAppUsers LEFT JOIN tblUserGroups ON tblUserGroups.id = tblAppUsers.groupId order by tblAppUsers.loginCode",
            // AdminAppUsersEdit.readAppLoginUser: arg1 loginCode; Table the user, Table1 the active groups
            "ADMIN_USERDETAILS",
            "SELECT tblAppUsers.loginCode as LoginId,tblAppUsers.password as PASSWORD ,tblAppUsers.name as Name,tblAppUsers.address as Address,"
                    + "tblAppUsers.phoneNo as ContactNo,tblAppUsers.userStatus as Status,tblAppUsers.userType as Type,tblAppUsers.imeiNo as AppCode,"
                    + "if(tblAppUsers.groupId=0 ,'No Group Assigned',tblUserGroups.groupName)as GroupName"
                    + " FROM tblAppUsers LEFT JOIN tblUserGroups ON tblUserGroups.id = tblAppUsers.groupId where tblAppUsers.loginCode={1};"
                    + "SELECT id as ID,groupName as GroupName from tblUserGroups where isActive=1",
            // AdminAppUsersEdit.updateUser: arg1..arg7 password, name, address, imeiNo, phoneNo, userStatus, userType;
            // then arg8 loginCode, or (with a group) arg8 groupName and arg9 loginCode
            "ADMIN_USERUPDATE",
            "UPDATE tblAppUsers SET password={1},name={2},address={3},imeiNo={4},phoneNo={5},userStatus={6},userType={7}"
                    + " where loginCode={8}",
            "ADMIN_USERUPDATE_GROUP",
            "UPDATE tblAppUsers SET password={1},name={2},address={3},imeiNo={4},phoneNo={5},userStatus={6},userType={7},"
                    + "groupId=(select id from tblUserGroups where groupName={8})  where loginCode={9}",
            // AdminAppUsersAddNew.readAppReqId: arg1 request id; Table the request, Table1 the active groups
            "ADMIN_REQUESTDETAILS",
            "SELECT Name,'' as PASSWORD,concat(city,', ',State) as Address,concat(MobileNo1,', ',MobileNo2) as ContactNo,"
                    + " appcode1 as AppCode from tblNewRegistration where id={1};"
                    + "SELECT id as ID,groupName as GroupName from tblUserGroups where isActive=1",
            // AdminAppUsersAddNew.AddNewUser: arg1..arg7 password, name, address, phoneNo, imeiNo, userStatus, userType;
            // with a group arg8 groupName
            "ADMIN_USERINSERT",
            "INSERT INTO `tblAppUsers`( `password`, `name`, `address`, `phoneNo`, `agencyId`, `agencyName`,"
                    + " `imeiNo`, `rechargeDate`, `rechargeEndDate`, `nextRecharge`, `userStatus`, `userType`,`groupId`, `appVersion`)"
                    + " VALUES ({1},{2},{3},{4},(SELECT AjencyCode FROM `ajency`),(SELECT AjencyName from `ajency`) ,"
                    + "{5},'2021-01-01','2021-01-01','2021-01-01',{6},{7},1,'-')",
            "ADMIN_USERINSERT_GROUP",
            "INSERT INTO `tblAppUsers`( `password`, `name`, `address`, `phoneNo`, `agencyId`, `agencyName`,"
                    + " `imeiNo`, `rechargeDate`, `rechargeEndDate`, `nextRecharge`, `userStatus`, `userType`,`groupId`, `appVersion`)"
                    + " VALUES ({1},{2},{3},{4},(SELECT AjencyCode FROM `ajency`),(SELECT AjencyName from `ajency`),"
                    + "{5},'2021-01-01','2021-01-01','2021-01-01',{6},{7},(select id from tblUserGroups where groupName={8}),'-')",
            // AdminAppUserRecharge.readAppLoginUser: arg1 loginCode
            "ADMIN_USERRECHARGEINFO",
            "select loginCode,name,address,phoneNo,rechargeEndDate, (select COUNT(id) from tblRecharge where loginCode={1}"
                    + " and STATUS='pending')as avlPendingRechargeCount from tblAppUsers where loginCode={1}",
            // AdminAppUserRecharge.RechargeNow: arg1 loginCode, arg2 userName, arg3 rechargeDate, arg4 start date, arg5 amount
            "ADMIN_USERRECHARGEINSERT",
            "INSERT INTO tblRecharge( loginCode ,  userName ,  rechargeDate ,  rechargeStartDate ,  rechargeEndDate ,  amount ,  status )"
                    + "VALUES ( {1} ,  {2} ,  {3} ,{4},  DATE_ADD({4}, INTERVAL 1 MONTH) - INTERVAL 1 DAY ,  {5} ,  'pending'  )",
            // AdminAppUserRequests.readAppRequests: arg1 the upper-cased status, '-' being pending
            "ADMIN_REQUESTSLIST",
            "SELECT  id as ID, Name as NAME, MobileNo1 as MOB1,MobileNo2 as MOB2, Email as EMAIL,CONCAT (City ,', ', State) as ADDRESS ,"
                    + "comment as REMARK,DATE_FORMAT(reqDate, '%d-%m-%Y %T') as DATE FROM `tblNewRegistration` where upper(comment)={1}"
                    + " order by id desc",
            // AdminAppUserRequests.UpdateAppRequest: arg1 status, arg2 request id
            "ADMIN_REQUESTSTATUS",
            "UPDATE  `tblNewRegistration` SET comment={1} where id= {2}");

    }

    // Pairs of queryCode and statements.
    static void named(String... codesAndSql) {
        for (int i = 0; i < codesAndSql.length; i += 2) NAMED.put(codesAndSql[i], codesAndSql[i + 1]);
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args.length > 0 ? args[0] : "8089");
        dbUrl = System.getProperty("db.url", "jdbc:mariadb://127.0.0.1:3306/rrassociates");
        dbUser = System.getProperty("db.user", "rrapi");
        dbPassword = System.getProperty("db.password", "");
        ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        ExecutorService pool = Executors.newFixedThreadPool(8);
        System.out.println("api-server listening on 127.0.0.1:" + port);
        while (true) {
            Socket socket = server.accept();
            pool.execute(() -> serve(socket));
        }
    }

    static void serve(Socket socket) {
        try (socket) {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
            String requestLine = in.readLine();
            for (String h = in.readLine(); h != null && !h.isEmpty(); h = in.readLine()) { }
            byte[] body = (requestLine == null ? "" : answer(requestLine)).getBytes(StandardCharsets.UTF_8);
            OutputStream out = socket.getOutputStream();
            out.write(("HTTP/1.1 200 OK\r\nContent-Type: text/plain; charset=utf-8\r\nContent-Length: " + body.length
                    + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            out.write(body);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // The target lies between the method and the last " HTTP/" (only the arguments come URL-encoded).
    static String answer(String requestLine) {
        int start = requestLine.indexOf(' ') + 1, end = requestLine.lastIndexOf(" HTTP/");
        String target = requestLine.substring(start, end >= start ? end : requestLine.length());
        int qm = target.indexOf('?');
        String path = qm < 0 ? target : target.substring(0, qm);
        Map<String, String> q = new HashMap<>();
        if (qm >= 0) {
            for (String part : target.substring(qm + 1).split("&")) {
                int eq = part.indexOf('=');
                q.put(decode(eq < 0 ? part : part.substring(0, eq)), eq < 0 ? "" : decode(part.substring(eq + 1)));
            }
        }
        System.out.println(path + " " + q);
        try (Connection c = DriverManager.getConnection(dbUrl, dbUser, dbPassword)) {
            if (path.equals("/api/easyrecoveryapp")) return named(c, q);
            return "Unknown path " + path;
        } catch (SQLException e) {
            return e.getMessage();
        }
    }

    // '+' is a space; only a valid %XX is decoded, anything else stays as it is.
    static String decode(String s) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            if (ch == '%' && i + 2 < s.length() && isHex(s.charAt(i + 1)) && isHex(s.charAt(i + 2))) {
                b.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                b.writeBytes(String.valueOf(ch == '+' ? ' ' : ch).getBytes(StandardCharsets.UTF_8));
            }
        }
        return b.toString(StandardCharsets.UTF_8);
    }

    static boolean isHex(char ch) {
        return Character.digit(ch, 16) >= 0;
    }

    // operation=SELECT answers with the tables; INSERT/UPDATE with the success line, or an error when nothing changed.
    static String named(Connection c, Map<String, String> q) {
        String code = q.getOrDefault("queryCode", "");
        String sqls = NAMED.get(code);
        if (sqls == null) return "Unknown queryCode " + code;
        JSONObject tables = new JSONObject();
        int changed = 0;
        try {
            for (String sql : split(sqls)) {
                try (PreparedStatement ps = prepare(c, sql, q)) {
                    if (ps.execute()) addTable(tables, ps.getResultSet());
                    else changed += ps.getUpdateCount();
                }
            }
        } catch (SQLException e) {
            return e.getMessage();
        }
        String operation = q.getOrDefault("operation", "").toUpperCase();
        if (operation.equals("SELECT")) return tables.toString();
        String done = operation.equals("INSERT") ? "inserted" : "updated";
        return changed > 0 ? "Record " + done + " successfully" : "No record " + done + ": nothing matched";
    }

    static PreparedStatement prepare(Connection c, String sql, Map<String, String> q) throws SQLException {
        Matcher m = Pattern.compile("\\{(\\d+)\\}").matcher(sql);
        List<String> values = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            values.add(q.get("arg" + m.group(1)));
            m.appendReplacement(sb, "?");
        }
        m.appendTail(sb);
        PreparedStatement ps = c.prepareStatement(sb.toString());
        for (int i = 0; i < values.size(); i++) ps.setString(i + 1, values.get(i));
        return ps;
    }

    // Splits on ';' outside quotes and drops empty statements.
    static List<String> split(String sql) {
        List<String> out = new ArrayList<>();
        StringBuilder cur = new StringBuilder();
        char quote = 0;
        for (int i = 0; i < sql.length(); i++) {
            char ch = sql.charAt(i);
            if (quote != 0) {
                if (ch == '\\' && i + 1 < sql.length()) cur.append(ch).append(sql.charAt(++i));
                else cur.append(ch);
                if (ch == quote) quote = 0;
            } else if (ch == ';') {
                if (!cur.toString().isBlank()) out.add(cur.toString().trim());
                cur.setLength(0);
            } else {
                if (ch == '\'' || ch == '"' || ch == '`') quote = ch;
                cur.append(ch);
            }
        }
        if (!cur.toString().isBlank()) out.add(cur.toString().trim());
        return out;
    }

    // Rows keyed by column label, every value a string; SQL NULL becomes "" since the callers read with getString.
    static void addTable(JSONObject tables, ResultSet rs) throws SQLException {
        ResultSetMetaData md = rs.getMetaData();
        JSONArray rows = new JSONArray();
        while (rs.next()) {
            JSONObject row = new JSONObject();
            for (int i = 1; i <= md.getColumnCount(); i++) {
                String v = rs.getString(i);
                row.put(md.getColumnLabel(i), v == null ? "" : v);
            }
            rows.put(row);
        }
        tables.put(tables.isEmpty() ? "Table" : "Table" + tables.length(), rows);
    }
}
