/*
 * Stand-in written from the client's callers (LoginDialog menu load and links, MainWindow menu and
 * browser, test/UserMenuTree titles): the function server's menu tree, its web pages, the announcement
 * page and the pages of the login window's two links. It is not the real function server.
 */
package standin;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

@Path("/fun")
public class FunResource {
	private static final String FORM = "com.mimetra.crane.business.";
	/** type-2 pages and the login window's two links, served by the stand-in: name → title */
	private static final Map<String, String> PAGES = new LinkedHashMap<String, String>();
	static {
		PAGES.put("certAdd", "数字证书新增");
		PAGES.put("entEdit", "零售企业修改");
		PAGES.put("partner", "往来单位管理");
		PAGES.put("order", "订单管理");
		PAGES.put("purchaseSale", "药品购销明细");
		PAGES.put("stock", "库存查询");
		PAGES.put("monthStock", "月度库存统计");
		PAGES.put("network", "入网注册");
		PAGES.put("networkProcess", "入网进程查看");
	}

	/** this stand-in's root URL, http://127.0.0.1:<port>/ */
	private final String base;

	public FunResource(String base) {
		this.base = base;
	}

	private static JSONObject group(String title, JSONObject... items) {
		JSONObject g = new JSONObject();
		g.put("elementTitle", title);
		g.put("elementType", 1);
		JSONArray children = new JSONArray();
		for (JSONObject item : items)
			children.add(item);
		g.put("children", children);
		return g;
	}

	private static JSONObject item(int type, String title, String entrance) {
		JSONObject i = new JSONObject();
		i.put("elementTitle", title);
		i.put("elementType", type);
		i.put("elementEntrance", entrance);
		return i;
	}

	private static JSONObject form(String title, String cls) {
		return item(3, title, FORM + cls);
	}

	private static JSONObject page(String base, String name) {
		return item(2, PAGES.get(name), base + "fun/page/" + name);
	}

	@GET
	@Path("/services/SysPrivPagefuncService/getMenuTree")
	@Produces("application/json;charset=UTF-8")
	public String getMenuTree(@QueryParam("userId") String userId, @QueryParam("subSysFlag") String subSysFlag) {
		String b = base;
		JSONArray groups = new JSONArray();
		groups.add(group("基本信息管理", page(b, "certAdd"), page(b, "entEdit"), page(b, "partner"), page(b, "order"),
				form("用户管理", "user.view.UserManageEntry")));
		groups.add(group("入库管理", form("采购入库", "pwhi.view.PurchaseInEntry"),
				form("退货入库", "rwhi.view.ReturnInEntry")));
		groups.add(group("出库管理", form("零售出库", "rwho.view.RetailOutEntry"),
				form("领药出库", "bwho.view.BroughtOutEntry"), form("供应出库", "wwho.view.WholesaleOutEntry"),
				form("退货出库", "returnwho.view.ReturnOutEntry"), form("疫苗接种", "vwho.view.VaccineOutEntry"),
				form("抽检出库", "cwho.view.CheckOutEntry"), form("销毁出库", "dwho.view.DestroyOutEntry")));
		groups.add(group("信息查询", form("监管码查询", "infoSearch.view.SearchCodeEntry"),
				form("本地数据上传结果", "lur.view.LocalUploadResultsEntry"),
				form("平台数据处理结果", "sur.view.ServerUploadResultsEntry")));
		groups.add(group("库存管理", page(b, "purchaseSale"), page(b, "stock"), page(b, "monthStock")));
		groups.add(group("运行监控", form("手持设备管理", "hdm.view.HandDeviceManagerEntry"),
				form("系统日常日志", "sel.view.SysExceptionLogEntry"), form("导入单据", "impt.view.BillImportEntry"),
				form("文件导出", "ef.ExportFileEntry")));
		groups.add(group("通知公告", item(2, "通知公告", b + "fun/enterprise/announcementAction!main.action")));
		JSONObject root = new JSONObject();
		root.put("children", groups);
		JSONObject result = new JSONObject();
		result.put("sysPrivPagefun", root);
		return result.toString();
	}

	private static String html(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>" + title + "</title></head>"
				+ "<body style=\"font-family:sans-serif\"><h2>" + title + "</h2>" + body + "</body></html>";
	}

	@GET
	@Path("/page/{name}")
	@Produces("text/html;charset=UTF-8")
	public Response page(@PathParam("name") String name) {
		String title = PAGES.get(name);
		if (title == null)
			return Response.status(404).entity(html("页面不存在", "")).build();
		return Response.ok(html(title, "<p>本页面由本地替代服务器提供，仅作演示。</p>")).build();
	}

	@GET
	@Path("/enterprise/announcementAction!main.action")
	@Produces("text/html;charset=UTF-8")
	public String announcement() {
		return html("通知公告", "<ul><li>欢迎使用药品（疫苗）电子监管客户端。</li>"
				+ "<li>本公告由本地替代服务器提供，平台的真实公告不在此处显示。</li></ul>");
	}
}
