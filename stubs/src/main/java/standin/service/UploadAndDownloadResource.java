/*
 * Stand-in written from the client's callers (CommonServiceImpl, BillImportServiceImpl,
 * util/Download): bill upload, deletion and the export downloads of the service component
 * stand-in. Not the real service component.
 */
package standin.service;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

import net.sf.json.JSONObject;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;

import com.citic21cn.dsnns.webservice.IUploadAndDownload;

/**
 * Besides the two proxied methods: POST saveOrUploadOneBill (the raw bill XML as body, whatever
 * its content type; always HTTP 200 with a one-line JSON reply) and GET download.
 */
@Path("/uploadAndDownload")
public class UploadAndDownloadResource implements IUploadAndDownload {

	public String deleteFolder(String billId, String billType) {
		String err = ServiceComponent.checked().deleteBill(billId, billType);
		return ServiceComponent.reply(err == null ? 0 : 1, err);
	}

	/** billIds "id1;id2;" paired with billTypes "102;209;". */
	public String uploadBills(String billIds, String billTypes) {
		Store s = ServiceComponent.checked();
		String err = s.upload(billIds == null ? new String[0] : billIds.split(";"),
				billTypes == null ? new String[0] : billTypes.split(";"));
		return ServiceComponent.reply(err == null ? 200 : 1, err);
	}

	@POST
	@Path("/saveOrUploadOneBill")
	@Consumes("*/*")
	@Produces("text/plain;charset=UTF-8")
	public String saveOrUploadOneBill(@QueryParam("fileName") String fileName,
			@QueryParam("operationType") String operationType, byte[] body) {
		if (!ServiceComponent.hasSession()) {
			return ServiceComponent.ascii(ServiceComponent.reply(401, "会话已过期"));
		}
		String err = ServiceComponent.store().saveBill(fileName, body == null ? new byte[0] : body,
				"upload".equals(operationType));
		return ServiceComponent.ascii(ServiceComponent.reply(err == null ? 0 : 1, err));
	}

	/** fileType Corporations, ProductsDic, DimData (XML) or PreStockOut (zip of the pre-out bills dated dateFrom..dateTo). */
	@GET
	@Path("/download")
	@Produces("application/octet-stream")
	public Response download(@QueryParam("fileType") String fileType, @QueryParam("dateFrom") String dateFrom,
			@QueryParam("dateTo") String dateTo, @QueryParam("finishedLength") String finishedLength)
			throws IOException {
		BaseData base = ServiceComponent.checked().base;
		byte[] bytes;
		if ("Corporations".equals(fileType)) {
			Element root = DocumentHelper.createElement("Corporations");
			for (Map.Entry<String, String> e : base.corporations().entrySet()) {
				root.addElement("Corporation").addAttribute("CorpID", e.getKey()).addAttribute("CorpName", e.getValue());
			}
			bytes = xml(root);
		} else if ("ProductsDic".equals(fileType)) {
			Element root = DocumentHelper.createElement("ProductsDic");
			for (JSONObject drug : base.drugs().values()) {
				Element product = root.addElement("Product");
				for (Object key : drug.keySet()) {
					product.addAttribute(capital(key.toString()), drug.getString(key.toString()));
				}
				product.addAttribute("EntName", base.corporations().get(drug.optString("entId")));
				for (JSONObject batch : base.batches.values()) {
					if (batch.getString("drugId").equals(drug.getString("drugId"))) {
						product.addElement("Batch").addAttribute("ProduceInfoID", batch.getString("produceInfoId"))
								.addAttribute("ProductBatchNo", batch.getString("productBatchNo"))
								.addAttribute("ProductDate", batch.getString("productDate"))
								.addAttribute("ExprieDate", batch.getString("exprieDate"));
					}
				}
			}
			bytes = xml(root);
		} else if ("DimData".equals(fileType)) {
			Element root = DocumentHelper.createElement("DimData");
			for (Map.Entry<String, Map<String, String>> dim : base.dimData.entrySet()) {
				Element type = root.addElement("Dim").addAttribute("Type", dim.getKey());
				for (Map.Entry<String, String> e : dim.getValue().entrySet()) {
					type.addElement("Item").addAttribute("Code", e.getKey()).addAttribute("Name", e.getValue());
				}
			}
			bytes = xml(root);
		} else if ("PreStockOut".equals(fileType)) {
			bytes = preStockOut(base, dateFrom, dateTo);
		} else {
			throw ServiceComponent.error(400, "未知的文件类型：" + fileType);
		}
		if (bytes.length == 0) {
			return Response.ok().build(); // no entity: sent with Content-Length 0, not chunked
		}
		return Response.ok(bytes).header("Content-Length", String.valueOf(bytes.length)).build();
	}

	/** A zip with one StockOut bill file per pre-out bill in the date range; no bytes when there is none. */
	private static byte[] preStockOut(BaseData base, String dateFrom, String dateTo) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(out);
		int count = 0;
		for (BaseData.PreOutBill b : base.preOutBills) {
			if (!Query.inDates(b.date, dateFrom, dateTo)) {
				continue;
			}
			Element root = DocumentHelper.createElement("Document");
			root.addAttribute("Version", "3.0");
			Element bill = root.addElement("Event").addAttribute("ID", "StockOut").addElement("Bill");
			bill.addAttribute("Name", "209").addAttribute("BillID", b.billID).addAttribute("CorpOrderID", b.corpOrderID)
					.addAttribute("FromCorpID", b.companyID)
					.addAttribute("ActDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(b.date));
			Element field = bill.addElement("DataField");
			for (String code : b.codes) {
				field.addElement("Data").addAttribute("Code", code);
			}
			zip.putNextEntry(new ZipEntry(b.corpOrderID + ".xml"));
			zip.write(xml(root));
			zip.closeEntry();
			count++;
		}
		zip.close();
		return count == 0 ? new byte[0] : out.toByteArray();
	}

	private static byte[] xml(Element root) throws IOException {
		Document doc = DocumentHelper.createDocument(root);
		OutputFormat format = OutputFormat.createPrettyPrint();
		format.setEncoding("UTF-8");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		XMLWriter writer = new XMLWriter(out, format);
		writer.write(doc);
		writer.close();
		return out.toByteArray();
	}

	private static String capital(String name) {
		return Character.toUpperCase(name.charAt(0)) + name.substring(1);
	}
}
