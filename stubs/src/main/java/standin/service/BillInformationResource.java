/*
 * Stand-in written from the client's callers (CommonServiceImpl, SearchCodeServiceImpl,
 * LocalUploadResultsServiceImpl, ServerUploadResultsServiceImpl, BaseInfoServiceImpl): the bill
 * queries of the service component stand-in, answered from its bills and base data. Not the real
 * service component.
 */
package standin.service;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ws.rs.Path;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import standin.service.BaseData.Code;
import standin.service.Store.Bill;
import standin.service.Store.Row;

import com.citic21cn.dsnns.dto.BillDetailDTO;
import com.citic21cn.dsnns.dto.BillStatusDTO;
import com.citic21cn.dsnns.dto.DrugBaseInfoDTO;
import com.citic21cn.dsnns.dto.InWarehouseBillDTO;
import com.citic21cn.dsnns.dto.MCodeInBillInfoDTO;
import com.citic21cn.dsnns.dto.OutWarehouseBillDTO;
import com.citic21cn.dsnns.dto.PagnationInfoDTO;
import com.citic21cn.dsnns.dto.PreOutBillDTO;
import com.citic21cn.dsnns.dto.ServerBillStatusDTO;
import com.citic21cn.dsnns.dto.ServerBillStatusPagerDTO;
import com.citic21cn.dsnns.webservice.IBillInformationService;

@Path("/billInformationService")
public class BillInformationResource implements IBillInformationService {

	public PagnationInfoDTO queryPreOutBill(String corpOrderID, String preOutDateFrom, String preOutDateTo,
			String companyID, String monitoringCode, int currentPage, int pageRecorders) {
		Store s = ServiceComponent.checked();
		List<PreOutBillDTO> list = new ArrayList<PreOutBillDTO>();
		for (BaseData.PreOutBill b : s.base.preOutBills) {
			if (Query.like(b.corpOrderID, corpOrderID) && Query.inDates(b.date, preOutDateFrom, preOutDateTo)
					&& Query.eq(b.companyID, companyID)
					&& (Query.empty(monitoringCode) || holds(s, b, monitoringCode.trim()))) {
				PreOutBillDTO dto = new PreOutBillDTO();
				dto.setBillID(b.billID);
				dto.setCorpOrderID(b.corpOrderID);
				dto.setCompanyID(b.companyID);
				dto.setCompanyName(s.base.corporations().get(b.companyID));
				dto.setDate(b.date);
				list.add(dto);
			}
		}
		Query.Page<PreOutBillDTO> page = new Query.Page<PreOutBillDTO>(list, currentPage, pageRecorders);
		PagnationInfoDTO dto = pagnation(page);
		dto.setPreOutBilldata(page.items);
		return dto;
	}

	private static boolean holds(Store s, BaseData.PreOutBill b, String code) {
		for (String held : b.codes) {
			if (s.base.holds(held, code)) {
				return true;
			}
		}
		return false;
	}

	public BillDetailDTO queryWareHouseDetail(String billId, String billType, String billStatus) {
		return detail(ServiceComponent.checked(), billId, billType);
	}

	public BillDetailDTO queryBillDetailInServer(String billId, String billType, String billStatus) {
		return detail(ServiceComponent.checked(), billId, billType);
	}

	/** The bill's drug rows and its in- or out-bill; empty for an unknown bill. */
	private static BillDetailDTO detail(Store s, String billId, String billType) {
		BillDetailDTO dto = new BillDetailDTO();
		List<DrugBaseInfoDTO> drugs = new ArrayList<DrugBaseInfoDTO>();
		Bill bill = s.bill(billId, billType);
		if (bill != null) {
			for (Row row : bill.rows) {
				DrugBaseInfoDTO drug = drug(s, row, null);
				drug.setCodeList(codes(s, row.codes));
				drugs.add(drug);
			}
			if (bill.isIn()) {
				dto.setInWareHouseBillDTO(inBill(s, bill));
			} else {
				dto.setOutWareHouseBillDTO(outBill(s, bill));
			}
		}
		dto.setDrugInfoDTOList(drugs);
		return dto;
	}

	public List<MCodeInBillInfoDTO> queryMCodeInDetail(long relaId) {
		Store s = ServiceComponent.checked();
		Row row = s.row(relaId);
		return codes(s, row == null ? new ArrayList<Map<String, String>>() : row.codes);
	}

	public String isContainMCode(String code, String upBillNos) {
		Store s = ServiceComponent.checked();
		if (Query.empty(code) || Query.empty(upBillNos)) {
			return "";
		}
		for (String no : upBillNos.split(",")) {
			for (BaseData.PreOutBill b : s.base.preOutBills) {
				if (b.corpOrderID.equals(no.trim()) && holds(s, b, code.trim())) {
					return b.corpOrderID;
				}
			}
		}
		return "";
	}

	public PagnationInfoDTO queryWareHouseIn(String billNo, String billType, String inputDateFrom,
			String inputDateTo, String inMonitoringCode, String actor, String supplierId, String customerID,
			String customerIDType, String processStatus, int currentPage, int pageRecorders) {
		Store s = ServiceComponent.checked();
		List<InWarehouseBillDTO> list = new ArrayList<InWarehouseBillDTO>();
		for (Bill b : s.bills()) {
			if (b.isIn() && Query.eq(b.type, billType) && Query.like(b.no, billNo)
					&& Query.inDates(b.date, inputDateFrom, inputDateTo) && Query.like(b.attr("Actor"), actor)
					&& Query.eq(b.attr("FromCorpID"), supplierId) && Query.eq(b.status, processStatus)
					&& (Query.empty(inMonitoringCode) || s.holds(b, inMonitoringCode.trim()))
					&& hasData(b, "CustomerID", customerID) && hasData(b, "CustomerIDType", customerIDType)) {
				list.add(inBill(s, b));
			}
		}
		Query.Page<InWarehouseBillDTO> page = new Query.Page<InWarehouseBillDTO>(list, currentPage, pageRecorders);
		PagnationInfoDTO dto = pagnation(page);
		dto.setInBilldata(page.items);
		return dto;
	}

	public PagnationInfoDTO queryWareHouseOut(String billNo, String billType, String outputDateFrom,
			String outputDateTo, String processStatus, String inMonitoringCode, String actor, String toCorpID,
			String companyID, String drugPhysicName, String productName, String productBatchNo, String customerID,
			String customerIDType, int currentPage, int pageRecorders) {
		Store s = ServiceComponent.checked();
		List<OutWarehouseBillDTO> list = new ArrayList<OutWarehouseBillDTO>();
		for (Bill b : s.bills()) {
			if (!b.isIn() && Query.eq(b.type, billType) && Query.like(b.no, billNo)
					&& Query.inDates(b.date, outputDateFrom, outputDateTo) && Query.eq(b.status, processStatus)
					&& (Query.empty(inMonitoringCode) || s.holds(b, inMonitoringCode.trim()))
					&& Query.like(b.attr("Actor"), actor) && Query.eq(b.attr("ToCorpID"), toCorpID)
					&& hasData(b, "CustomerID", customerID) && hasData(b, "CustomerIDType", customerIDType)
					&& hasDrug(s, b, companyID, drugPhysicName, productName, productBatchNo)) {
				list.add(outBill(s, b));
			}
		}
		Query.Page<OutWarehouseBillDTO> page = new Query.Page<OutWarehouseBillDTO>(list, currentPage, pageRecorders);
		PagnationInfoDTO dto = pagnation(page);
		dto.setOutBilldata(page.items);
		return dto;
	}

	private static boolean hasData(Bill b, String attr, String value) {
		if (Query.empty(value)) {
			return true;
		}
		for (Map<String, String> d : b.data) {
			if (Query.eq(d.get(attr), value)) {
				return true;
			}
		}
		return false;
	}

	/** A drug row of the bill matches the manufacturer, names and batch number. */
	private static boolean hasDrug(Store s, Bill b, String entId, String physicName, String productName,
			String batchNo) {
		if (Query.empty(entId) && Query.empty(physicName) && Query.empty(productName) && Query.empty(batchNo)) {
			return true;
		}
		for (Row row : b.rows) {
			JSONObject drug = s.base.drugs().get(row.drugId);
			JSONObject batch = s.base.batch(row.batch);
			if (drug != null && Query.eq(drug.optString("entId"), entId)
					&& Query.like(drug.optString("drugPhysicName"), physicName)
					&& Query.like(drug.optString("productName"), productName)
					&& (Query.empty(batchNo) || batch != null && Query.like(batch.getString("productBatchNo"), batchNo))) {
				return true;
			}
		}
		return false;
	}

	public List<DrugBaseInfoDTO> queryDrugByMCode(String code) {
		Store s = ServiceComponent.checked();
		return drugsUnder(s, code, s.openAllDrugInfo);
	}

	public List<DrugBaseInfoDTO> queryMCodeFullInfo(String mCode) {
		return drugsUnder(ServiceComponent.checked(), mCode, true);
	}

	/** The drugs the units under a code belong to; empty for an unknown code. */
	private static List<DrugBaseInfoDTO> drugsUnder(Store s, String code, boolean perBatch) {
		List<DrugBaseInfoDTO> list = new ArrayList<DrugBaseInfoDTO>();
		Code c = s.base.code(code);
		if (c != null) {
			for (Row row : s.group(Store.codeData(c.code), perBatch)) {
				list.add(drug(s, row, c));
			}
		}
		return list;
	}

	public String queryNextMCodeByMCode(String mCode) {
		Store s = ServiceComponent.checked();
		JSONArray array = new JSONArray();
		Code c = s.base.code(mCode);
		if (c != null) {
			for (Code child : c.children) {
				JSONObject o = new JSONObject();
				o.put("mCode", child.code);
				o.put("mCodeLevel", child.level);
				o.put("mCodeLevelNm", s.base.levelName(child.level));
				array.add(o);
			}
		}
		return array.toString();
	}

	public String queryBillListByMCode(String mCode) {
		Store s = ServiceComponent.checked();
		JSONArray array = new JSONArray();
		if (!Query.empty(mCode)) {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			for (Bill b : s.bills()) {
				if (s.holds(b, mCode.trim())) {
					JSONObject o = new JSONObject();
					o.put("billNo", b.no);
					o.put("billType", s.base.label("billType", b.type));
					o.put("billState", s.base.statusName(b.status));
					o.put("dateTime", format.format(b.date));
					array.add(o);
				}
			}
		}
		return array.toString();
	}

	public String getBillStatusCount() {
		Store s = ServiceComponent.checked();
		JSONObject o = new JSONObject();
		for (String status : new String[] { "0", "1", "3", "5" }) {
			o.put(status, 0);
		}
		for (Bill b : s.bills()) {
			if (o.has(b.status)) {
				o.put(b.status, o.getInt(b.status) + 1);
			}
		}
		return o.toString();
	}

	public List<BillStatusDTO> queryAllBillByStatus(String status, String dateFrom, String dateTo) {
		Store s = ServiceComponent.checked();
		List<BillStatusDTO> list = new ArrayList<BillStatusDTO>();
		for (Bill b : s.bills()) {
			if (b.local() && Query.eq(b.status, status) && Query.inDates(b.date, dateFrom, dateTo)) {
				BillStatusDTO dto = new BillStatusDTO();
				dto.setBillID(b.id);
				dto.setBillNo(b.no);
				dto.setBillType(b.type);
				dto.setBillTypeNm(s.base.label("billType", b.type));
				dto.setStatus(b.status);
				dto.setStatusNm(s.base.statusName(b.status));
				dto.setDate(b.date);
				list.add(dto);
			}
		}
		return list;
	}

	public ServerBillStatusPagerDTO queryServerBillStatus(String billFromDate, String billToDate, String status,
			String currentPage, String pageRecorders, String billNo, String billType) {
		Store s = ServiceComponent.checked();
		List<ServerBillStatusDTO> list = new ArrayList<ServerBillStatusDTO>();
		for (Bill b : s.bills()) {
			if (!b.local() && Query.eq(b.status, status) && Query.inDates(b.date, billFromDate, billToDate)
					&& Query.like(b.no, billNo) && Query.eq(b.type, billType)) {
				ServerBillStatusDTO dto = new ServerBillStatusDTO();
				dto.setBillId(b.id);
				dto.setBillNo(b.no);
				dto.setBillType(s.base.label("billType", b.type));
				dto.setStatus(s.base.statusName(b.status));
				dto.setDate(b.date);
				list.add(dto);
			}
		}
		Query.Page<ServerBillStatusDTO> page = new Query.Page<ServerBillStatusDTO>(list,
				Query.toInt(currentPage, 1), Query.toInt(pageRecorders, 10));
		ServerBillStatusPagerDTO dto = new ServerBillStatusPagerDTO();
		dto.setCurrentPage(page.currentPage);
		dto.setTotalPages(page.totalPages);
		dto.setPageRecorders(page.pageRecorders);
		dto.setNextPage(page.nextPage);
		dto.setPreviousPage(page.previousPage);
		dto.setTotalRows(page.totalRows);
		dto.setPageStartRow(page.pageStartRow);
		dto.setPageEndRow(page.pageEndRow);
		dto.setHasNextPage(page.hasNextPage);
		dto.setHasPreviousPage(page.hasPreviousPage);
		dto.setServerBillStatus(page.items);
		return dto;
	}

	/* ---- DTO builders ---- */

	private static PagnationInfoDTO pagnation(Query.Page<?> page) {
		PagnationInfoDTO dto = new PagnationInfoDTO();
		dto.setCurrentPage(page.currentPage);
		dto.setTotalPages(page.totalPages);
		dto.setPageRecorders(page.pageRecorders);
		dto.setNextPage(page.nextPage);
		dto.setPreviousPage(page.previousPage);
		dto.setTotalRows(page.totalRows);
		dto.setPageStartRow(page.pageStartRow);
		dto.setPageEndRow(page.pageEndRow);
		dto.setHasNextPage(page.hasNextPage);
		dto.setHasPreviousPage(page.hasPreviousPage);
		return dto;
	}

	/** A drug row; with a code, the code's own number and level are given too. */
	private static DrugBaseInfoDTO drug(Store s, Row row, Code code) {
		DrugBaseInfoDTO dto = new DrugBaseInfoDTO();
		JSONObject drug = s.base.drugs().get(row.drugId);
		dto.setDrugId(row.drugId);
		if (drug != null) {
			dto.setDrugPhysicName(drug.optString("drugPhysicName"));
			dto.setProductName(drug.optString("productName"));
			dto.setPrepnType(drug.optString("prepnType"));
			dto.setPrepnSpec(drug.optString("prepnSpec"));
			dto.setPrepnUnit(drug.optString("prepnUnit"));
			dto.setPkgSpec(drug.optString("pkgSpec"));
			dto.setPkgSpecUnit(drug.optString("pkgSpecUnit"));
			dto.setDrugCountUnit(drug.optString("drugCountUnit"));
			dto.setEntName(s.base.corporations().get(drug.optString("entId")));
		}
		JSONObject batch = s.base.batch(row.batch);
		if (batch != null) {
			dto.setProduceInfoId(row.batch);
			dto.setProductBatchNo(batch.getString("productBatchNo"));
			dto.setProductDate(BaseData.parse("yyyy-MM-dd", batch.getString("productDate")));
			dto.setExprieDate(BaseData.parse("yyyy-MM-dd", batch.getString("exprieDate")));
		}
		dto.setDrugNum(row.num);
		dto.setRelaId(row.relaId);
		if (code != null) {
			dto.setmCode(code.code);
			dto.setmCodeLevel(code.level);
			dto.setmCodeLevelNm(s.base.levelName(code.level));
		}
		return dto;
	}

	private static List<MCodeInBillInfoDTO> codes(Store s, List<Map<String, String>> data) {
		List<MCodeInBillInfoDTO> list = new ArrayList<MCodeInBillInfoDTO>();
		for (Map<String, String> d : data) {
			MCodeInBillInfoDTO dto = new MCodeInBillInfoDTO();
			Code code = s.base.code(d.get("Code"));
			dto.setMonitoringCode(d.get("Code"));
			dto.setCodeLevel(code == null ? null : code.level);
			dto.setCodeLevelNm(code == null ? null : s.base.levelName(code.level));
			dto.setUpperCorpOrderID(d.get("UpperCorpOrderID"));
			dto.setCustomerID(d.get("CustomerID"));
			dto.setCustomerIDType(d.get("CustomerIDType"));
			dto.setCustomerIDTypeNm(Query.empty(d.get("CustomerIDType")) ? null
					: s.base.label("cIDType", d.get("CustomerIDType")));
			list.add(dto);
		}
		return list;
	}

	/** The customer of a bill is the one on its Data elements. */
	private static String first(Bill b, String attr) {
		for (Map<String, String> d : b.data) {
			if (!Query.empty(d.get(attr))) {
				return d.get(attr);
			}
		}
		return null;
	}

	private static String label(Store s, String type, String code) {
		return Query.empty(code) ? null : s.base.label(type, code);
	}

	private static InWarehouseBillDTO inBill(Store s, Bill b) {
		InWarehouseBillDTO dto = new InWarehouseBillDTO();
		dto.setBillID(b.id);
		dto.setBillNo(b.no);
		dto.setBillType(b.type);
		dto.setBillTypeNm(s.base.label("billType", b.type));
		dto.setProcessStatus(b.status);
		dto.setProcessStatusNm(s.base.statusName(b.status));
		dto.setProcessMessage(b.message);
		dto.setDataFileName(b.fileName);
		dto.setLicense(b.attr("License"));
		dto.setActor(b.attr("Actor"));
		dto.setInPutDate(b.date);
		dto.setSupplierId(b.attr("FromCorpID"));
		dto.setSupplierNm(Query.empty(b.attr("FromCorpID")) ? null : s.base.corporations().get(b.attr("FromCorpID")));
		dto.setReturnType(b.attr("ReturnType"));
		dto.setReturnTypeNm(label(s, "returnType", b.attr("ReturnType")));
		dto.setReturnCase(b.attr("ReturnCase"));
		dto.setCustomerID(first(b, "CustomerID"));
		dto.setCustomerIDType(first(b, "CustomerIDType"));
		dto.setCustomerIDTypeNm(label(s, "cIDType", first(b, "CustomerIDType")));
		dto.setComment(b.attr("Comment"));
		Set<String> upper = new LinkedHashSet<String>();
		for (Map<String, String> d : b.data) {
			if (!Query.empty(d.get("UpperCorpOrderID"))) {
				upper.add(d.get("UpperCorpOrderID"));
			}
		}
		dto.setUpperCorpOrderID(upper);
		dto.setmCodeInfo(codes(s, b.data));
		return dto;
	}

	private static OutWarehouseBillDTO outBill(Store s, Bill b) {
		OutWarehouseBillDTO dto = new OutWarehouseBillDTO();
		dto.setBillID(b.id);
		dto.setBillNo(b.no);
		dto.setBillType(b.type);
		dto.setBillTypeNm(s.base.label("billType", b.type));
		dto.setProcessStatus(b.status);
		dto.setProcessStatusNm(s.base.statusName(b.status));
		dto.setProcessMessage(b.message);
		dto.setDataFileName(b.fileName);
		dto.setLicense(b.attr("License"));
		dto.setActor(b.attr("Actor"));
		dto.setOutPutDate(b.date);
		dto.setToCorpID(b.attr("ToCorpID"));
		dto.setToCorpIDNm(Query.empty(b.attr("ToCorpID")) ? null : s.base.corporations().get(b.attr("ToCorpID")));
		dto.setDrugPhysicName(b.attr("DrugPhysicName"));
		dto.setReturnType(b.attr("ReturnType"));
		dto.setReturnTypeNm(label(s, "returnType", b.attr("ReturnType")));
		dto.setReturnCase(b.attr("ReturnCase"));
		dto.setDestoryType(b.attr("DestoryType"));
		dto.setDestoryTypeNm(label(s, "destoryType", b.attr("DestoryType")));
		dto.setDestoryCase(b.attr("DestoryCase"));
		dto.setDestructionExecutor(b.attr("DestructionExecutor"));
		dto.setDestrExecutorCID(b.attr("DestrExecutorCID"));
		dto.setDestructionSupervisor(b.attr("DestructionSupervisor"));
		dto.setDestrSupervisorCID(b.attr("DestrSupervisorCID"));
		dto.setCustomerID(first(b, "CustomerID"));
		dto.setCustomerIDType(first(b, "CustomerIDType"));
		dto.setCustomerIDTypeNm(label(s, "cIDType", first(b, "CustomerIDType")));
		dto.setComment(b.attr("Comment"));
		dto.setmCodeInfo(codes(s, b.data));
		return dto;
	}
}
