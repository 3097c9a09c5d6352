/*
 * Converts remote DTOs into local bill models, and turns local bills into the JSON Bill objects
 * sent for each business kind. The DTO conversions copy fields one by one and reuse wrapMCode for
 * every monitoring-code line. Every JSON builder sets sn and license to fixed literals and takes
 * the actor from the current user in the ApplicationContext singleton, or a fixed fallback. Each
 * formats the bill date as yyyy-MM-dd HH:mm:ss, using the current time when the date is null, and
 * emits one BillData per code line in list order. The builders differ in which header fields they
 * copy, which nulls they replace with empty strings, and which extra row fields they fill.
 */
package com.mimetra.crane.model;

import com.citic21cn.dsnns.dto.DrugBaseInfoDTO;
import com.citic21cn.dsnns.dto.InWarehouseBillDTO;
import com.citic21cn.dsnns.dto.MCodeInBillInfoDTO;
import com.citic21cn.dsnns.dto.OutWarehouseBillDTO;
import com.mimetra.crane.context.ApplicationContext;
import com.mimetra.crane.model.json.Bill;
import com.mimetra.crane.model.json.BillData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ModelWrapper {
	/**
	 * Copies every drug field from the DTO; the code list is converted through wrapMCode only when
	 * the DTO has one, so a null list leaves the drug's code list unset.
	 */
	public static DrugInfo wrapDrug(DrugBaseInfoDTO dto) {
		DrugInfo drug = new DrugInfo();
		drug.setDrugCountUnit(dto.getDrugCountUnit());
		drug.setDrugId(dto.getDrugId());
		drug.setDrugNum(dto.getDrugNum());
		drug.setDrugPhysicName(dto.getDrugPhysicName());
		drug.setEntName(dto.getEntName());
		drug.setExprieDate(dto.getExprieDate());
		drug.setmCode(dto.getmCode());
		drug.setmCodeLevel(dto.getmCodeLevel());
		drug.setPkgSpec(dto.getPkgSpec());
		drug.setPkgSpecUnit(dto.getPkgSpecUnit());
		drug.setPrepnSpec(dto.getPrepnSpec());
		drug.setPrepnType(dto.getPrepnType());
		drug.setPrepnUnit(dto.getPrepnUnit());
		drug.setProduceInfoId(dto.getProduceInfoId());
		drug.setProductBatchNo(dto.getProductBatchNo());
		drug.setProductDate(dto.getProductDate());
		drug.setProductName(dto.getProductName());
		drug.setRelaId(dto.getRelaId());
		drug.setmCodeLevelNm(dto.getmCodeLevelNm());

		// Only null is tested, so an empty DTO list still produces an empty list on the drug.
		if (dto.getCodeList() != null) {
			List<MCodeInBillInfo> codeList = new ArrayList<MCodeInBillInfo>();
			for (MCodeInBillInfoDTO mCodeInBillInfoDTO : dto.getCodeList()) {
				codeList.add(wrapMCode(mCodeInBillInfoDTO));
			}
			drug.setCodeList(codeList);
		}

		return drug;
	}

	/**
	 * Copies the seven fields declared in MCodeInBillInfo; nothing inherited from BaseModel is
	 * carried over.
	 */
	public static MCodeInBillInfo wrapMCode(MCodeInBillInfoDTO dto) {
		MCodeInBillInfo code = new MCodeInBillInfo();
		code.setCodeLevel(dto.getCodeLevel());
		code.setCodeLevelNm(dto.getCodeLevelNm());
		code.setCustomerID(dto.getCustomerID());
		code.setCustomerIDType(dto.getCustomerIDType());
		code.setCustomerIDTypeNm(dto.getCustomerIDTypeNm());
		code.setMonitoringCode(dto.getMonitoringCode());
		code.setUpperCorpOrderID(dto.getUpperCorpOrderID());
		return code;
	}

	/**
	 * 采购入库的json转换
	 * 
	 * @param inBill
	 * @return
	 */
	public static Bill wrapJsonPurchaseBill(InWarehouseBill inBill) {
		// The bill type becomes the JSON name and the bill number the corporate order ID. Rows
		// carry the monitoring code and its order ID with nulls passed through, unlike the inbound
		// return variant.
		Bill bill = new Bill();
		bill.setBillId(inBill.getBillID());
		bill.setName(inBill.getBillType());
		bill.setSn("computer");
		bill
				.setLicense("license");
		bill.setCorpOrderId(inBill.getBillNo());
		// Uses the logged-in user's name when the context holds user info, otherwise a fixed
		// literal; the context is queried twice, so both calls must see the same user.
		bill.setActor(ApplicationContext.Instance().getAboutUserInfoDTO() == null ? "操作人"
				: ApplicationContext.Instance().getAboutUserInfoDTO()
						.getUserName());
		// A new SimpleDateFormat per call avoids sharing that non-thread-safe class; HH is the
		// 24-hour field, so afternoon times print with hours 13 to 23.
		bill.setActDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
				.format(inBill.getInPutDate() == null ? new Date() : inBill
						.getInPutDate()));
		bill.setFromCorpId(inBill.getSupplierId());
		bill.setComment(inBill.getComment());

		// One BillData per code line, in the same order; an empty list yields an empty data list.
		List<MCodeInBillInfo> codes = inBill.getmCodeInfo();
		List<BillData> datas = new ArrayList<BillData>();
		for (int i = 0; i < codes.size(); i++) {
			MCodeInBillInfo code = codes.get(i);
			BillData data = new BillData();
			// Only the monitoring code and order ID reach the JSON; the line's level, customer and
			// display names are dropped.
			data.setCode(code.getMonitoringCode());
			data.setUpperCorpOrderID(code.getUpperCorpOrderID());
			datas.add(data);
		}
		bill.setData(datas);
		return bill;
	}
	
	/**
	 * 出库单DTO转换
	 * 
	 * @param dto
	 * @return
	 */
	public static OutWarehouseBill wrapOutBill(OutWarehouseBillDTO dto) {
		// Code lines are converted into a fresh list before setmCodeInfo, so the model holds new
		// line objects rather than the DTO's.
		OutWarehouseBill bill = new OutWarehouseBill();
		bill.setActor(dto.getActor());
		bill.setBillID(dto.getBillID());
		bill.setBillNo(dto.getBillNo());
		bill.setBillType(dto.getBillType());
		bill.setBillTypeNm(dto.getBillTypeNm());
		bill.setComment(dto.getComment());
		bill.setCustomerID(dto.getCustomerID());
		bill.setCustomerIDType(dto.getCustomerIDType());
		bill.setCustomerIDTypeNm(dto.getCustomerIDTypeNm());
		bill.setDataFileName(dto.getDataFileName());
		bill.setDestoryCase(dto.getDestoryCase());
		bill.setDestoryType(dto.getDestoryType());
		bill.setDestoryTypeNm(dto.getDestoryTypeNm());
		bill.setDestrExecutorCID(dto.getDestrExecutorCID());
		bill.setDestrSupervisorCID(dto.getDestrSupervisorCID());
		bill.setDestructionExecutor(dto.getDestructionExecutor());
		bill.setDestructionSupervisor(dto.getDestructionSupervisor());
		bill.setDrugPhysicName(dto.getDrugPhysicName());
		bill.setLicense(dto.getLicense());
		List<MCodeInBillInfoDTO> dtocodes=dto.getmCodeInfo();
		List<MCodeInBillInfo> codes=new ArrayList<MCodeInBillInfo>();
		// An empty DTO code list gives the bill an empty code list.
		for(int i=0;i<dtocodes.size();i++){
			codes.add(ModelWrapper.wrapMCode(dtocodes.get(i)));
		}
		bill.setmCodeInfo(codes);
		bill.setOutPutDate(dto.getOutPutDate());
		bill.setProcessMessage(dto.getProcessMessage());
		bill.setProcessStatus(dto.getProcessStatus());
		bill.setProcessStatusNm(dto.getProcessStatusNm());
		bill.setReturnCase(dto.getReturnCase());
		bill.setReturnType(dto.getReturnType());
		bill.setReturnTypeNm(dto.getReturnTypeNm());
		bill.setToCorpID(dto.getToCorpID());
		bill.setToCorpIDNm(dto.getToCorpIDNm());
		return bill;
	}

	/**
	 * Mirrors wrapOutBill for inbound bills. Because setmCodeInfo derives upperCorpOrderIDs from
	 * the converted lines, the joined string comes from those lines and not from the DTO: lines
	 * with order IDs X and Y give X,Y.
	 */
	public static InWarehouseBill wrapInBill(InWarehouseBillDTO dto) {
		InWarehouseBill bill = new InWarehouseBill();
		bill.setActor(dto.getActor());
		bill.setBillID(dto.getBillID());
		bill.setBillNo(dto.getBillNo());
		bill.setBillType(dto.getBillType());
		bill.setBillTypeNm(dto.getBillTypeNm());
		bill.setComment(dto.getComment());
		bill.setCustomerID(dto.getCustomerID());
		bill.setCustomerIDType(dto.getCustomerIDType());
		bill.setCustomerIDTypeNm(dto.getCustomerIDTypeNm());
		bill.setDataFileName(dto.getDataFileName());
		bill.setInPutDate(dto.getInPutDate());
		bill.setLicense(dto.getLicense());
		List<MCodeInBillInfoDTO> dtocodes=dto.getmCodeInfo();
		List<MCodeInBillInfo> codes=new ArrayList<MCodeInBillInfo>();
		for(int i=0;i<dtocodes.size();i++){
			codes.add(ModelWrapper.wrapMCode(dtocodes.get(i)));
		}
		// Must run after the codes are built, since the joined order-ID string is computed from
		// exactly this list.
		bill.setmCodeInfo(codes);
		bill.setProcessMessage(dto.getProcessMessage());
		bill.setProcessStatus(dto.getProcessStatus());
		bill.setProcessStatusNm(dto.getProcessStatusNm());
		bill.setReturnCase(dto.getReturnCase());
		bill.setReturnType(dto.getReturnType());
		bill.setReturnTypeNm(dto.getReturnTypeNm());
		bill.setSupplierId(dto.getSupplierId());
		bill.setSupplierNm(dto.getSupplierNm());
		// The order-ID set is taken from the DTO as a separate value and is not checked against
		// the joined string.
		bill.setUpperCorpOrderID(dto.getUpperCorpOrderID());
		return bill;
	}

	/**
	 * 销毁单json转换
	 * 
	 * @param outBill
	 * @return
	 */
	public static Bill warpJsonDestoryBill(OutWarehouseBill outBill) {
		// Destruction bill: copies the type and reason, the executor and the supervisor with their
		// IDs, plus the comment; rows carry the monitoring code and its order ID, with nulls
		// passed through.
		Bill bill = new Bill();
		bill.setBillId(outBill.getBillID());
		bill.setName(outBill.getBillType());
		bill.setSn("computer");
		bill
				.setLicense("license");
		bill.setCorpOrderId(outBill.getBillNo());
		// Only this destruction field turns null into an empty string; the reason, executor and
		// supervisor pass nulls through.
		bill.setDestoryType(outBill.getDestoryType() == null ? ""
				: outBill.getDestoryType());
		bill.setDestoryCase(outBill.getDestoryCase());
		bill.setDestructionExecutor(outBill.getDestructionExecutor());
		bill.setDestrExecutorCID(outBill.getDestrExecutorCID());
		bill.setDestructionSupervisor(outBill.getDestructionSupervisor());
		bill.setDestrSupervisorCID(outBill.getDestrSupervisorCID());
		bill.setComment(outBill.getComment());
		bill.setActor(ApplicationContext.Instance().getAboutUserInfoDTO() == null ? "操作人"
				: ApplicationContext.Instance().getAboutUserInfoDTO()
						.getUserName());
		bill.setActDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
				.format(outBill.getOutPutDate() == null ? new Date() : outBill
						.getOutPutDate()));

		List<MCodeInBillInfo> codes = outBill.getmCodeInfo();
		List<BillData> datas = new ArrayList<BillData>();
		for (int i = 0; i < codes.size(); i++) {
			MCodeInBillInfo code = codes.get(i);
			BillData data = new BillData();
			data.setCode(code.getMonitoringCode());
			data.setUpperCorpOrderID(code.getUpperCorpOrderID());
			datas.add(data);
		}
		bill.setData(datas);
		return bill;
	}

	/**
	 * 退货入库json转换
	 * 
	 * @param inBill
	 * @return
	 */
	public static Bill wrapJsonReturnBill(InWarehouseBill inBill) {
		Bill bill = new Bill();
		bill.setBillId(inBill.getBillID());
		bill.setName(inBill.getBillType());
		bill.setSn("computer");
		bill
				.setLicense("license");
		bill.setCorpOrderId(inBill.getBillNo());
		bill.setActor(ApplicationContext.Instance().getAboutUserInfoDTO() == null ? "操作人"
				: ApplicationContext.Instance().getAboutUserInfoDTO()
						.getUserName());
		bill.setActDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
				.format(inBill.getInPutDate() == null ? new Date() : inBill
						.getInPutDate()));
		// 退货方式：A，递交；B，邮寄
		bill.setReturnCase(inBill.getReturnCase() == null ? ""
				: inBill.getReturnCase());
		bill.setReturnType(inBill.getReturnType());

		bill.setFromCorpId(inBill.getSupplierId() == null ? "" : inBill
				.getSupplierId());
		// Always empty; no outbound bill number is linked here.
		bill.setOutBillNo("");// 关联外部购进/退货出库单号

		bill.setComment(inBill.getComment());

		List<MCodeInBillInfo> codes = inBill.getmCodeInfo();
		List<BillData> datas = new ArrayList<BillData>();
		for (int i = 0; i < codes.size(); i++) {
			MCodeInBillInfo code = codes.get(i);
			BillData data = new BillData();
			data.setCode(code.getMonitoringCode());
			data.setUpperCorpOrderID(code
					.getUpperCorpOrderID() == null ? ""
					: code.getUpperCorpOrderID());
			// Customer ID and type come from the bill header and repeat on every row: three code
			// lines give three rows with the same customer.
			data.setCustomerID(inBill
					.getCustomerID() == null ? "" : inBill.getCustomerID());
			data.setCustomerIDType(inBill.getCustomerIDType() == null ? ""
					: inBill.getCustomerIDType());
			datas.add(data);
		}
		bill.setData(datas);
		return bill;
	}

	/**
	 * 零售json
	 * 
	 * @param outBill
	 * @return
	 */
	public static Bill wrapJsonRetailBill(OutWarehouseBill outBill) {
		// Retail bill: no counterpart corporation is set, and each row repeats the bill's customer
		// ID and type with nulls passed through.
		Bill bill = new Bill();
		bill.setBillId(outBill.getBillID());
		bill.setName(outBill.getBillType());
		bill.setSn("computer");
		bill
				.setLicense("license");
		bill.setCorpOrderId(outBill.getBillNo());
		bill.setActor(ApplicationContext.Instance().getAboutUserInfoDTO() == null ? "操作人"
				: ApplicationContext.Instance().getAboutUserInfoDTO()
						.getUserName());
		bill.setActDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
				.format(outBill.getOutPutDate() == null ? new Date() : outBill
						.getOutPutDate()));

		bill.setComment(outBill.getComment());

		List<MCodeInBillInfo> codes = outBill.getmCodeInfo();
		List<BillData> datas = new ArrayList<BillData>();
		for (int i = 0; i < codes.size(); i++) {
			MCodeInBillInfo code = codes.get(i);
			BillData data = new BillData();
			data.setCode(code.getMonitoringCode());
			// Customer values come from the outbound bill, not from the line's own customer
			// fields.
			data.setCustomerID(outBill.getCustomerID());
			data.setCustomerIDType(outBill.getCustomerIDType());
			datas.add(data);
		}
		bill.setData(datas);

		return bill;
	}

	/**
	 * 销售出库json
	 * 
	 * @param outBill
	 * @return
	 */
	public static Bill wrapJsonWholesaleBill(OutWarehouseBill outBill) {
		// Wholesale outbound bill: the receiving corporation ID is sent with null replaced by an
		// empty string, and rows carry only the monitoring code.
		Bill bill = new Bill();
		bill.setBillId(outBill.getBillID());
		bill.setName(outBill.getBillType());
		bill.setSn("computer");
		bill
				.setLicense("license");
		bill.setCorpOrderId(outBill.getBillNo());
		bill.setActor(ApplicationContext.Instance().getAboutUserInfoDTO() == null ? "操作人"
				: ApplicationContext.Instance().getAboutUserInfoDTO()
						.getUserName());
		bill.setActDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
				.format(outBill.getOutPutDate() == null ? new Date() : outBill
						.getOutPutDate()));

		bill
				.setToCorpId(outBill.getToCorpID() == null ? "" : outBill
						.getToCorpID());

		bill.setComment(outBill.getComment());

		List<MCodeInBillInfo> codes = outBill.getmCodeInfo();
		List<BillData> datas = new ArrayList<BillData>();
		for (int i = 0; i < codes.size(); i++) {
			MCodeInBillInfo code = codes.get(i);
			BillData data = new BillData();
			data.setCode(code.getMonitoringCode());
			datas.add(data);
		}
		bill.setData(datas);

		return bill;
	}

	/**
	 * 盘点json
	 * 
	 * @param outBill
	 * @return
	 */
	public static Bill warpJsonCheckBill(OutWarehouseBill outBill) {
		// Stock-check bill: header and comment only, with no counterpart corporation; rows carry
		// only the monitoring code.
		Bill bill = new Bill();
		bill.setBillId(outBill.getBillID());
		bill.setName(outBill.getBillType());
		bill.setSn("computer");
		bill
				.setLicense("license");
		bill.setCorpOrderId(outBill.getBillNo());
		bill.setComment(outBill.getComment());
		bill.setActor(ApplicationContext.Instance().getAboutUserInfoDTO() == null ? "操作人"
				: ApplicationContext.Instance().getAboutUserInfoDTO()
						.getUserName());
		bill.setActDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
				.format(outBill.getOutPutDate() == null ? new Date() : outBill
						.getOutPutDate()));

		List<MCodeInBillInfo> codes = outBill.getmCodeInfo();
		List<BillData> datas = new ArrayList<BillData>();
		for (int i = 0; i < codes.size(); i++) {
			MCodeInBillInfo code = codes.get(i);
			BillData data = new BillData();
			data.setCode(code.getMonitoringCode());
			datas.add(data);
		}
		bill.setData(datas);

		return bill;
	}

	/**
	 * 疫苗回收json
	 * 
	 * @param outBill
	 * @return
	 */
	public static Bill wrapJsonVaccineBill(OutWarehouseBill outBill) {
		// Vaccine-recovery bill: a null drugPhysicName becomes an empty string, and rows repeat
		// the bill's customer ID and type, as in the retail bill.
		Bill bill = new Bill();
		bill.setBillId(outBill.getBillID());
		bill.setName(outBill.getBillType());
		bill.setSn("computer");
		bill
				.setLicense("license");
		bill.setCorpOrderId(outBill.getBillNo());
		bill.setDrugPhysicName(outBill.getDrugPhysicName() == null ? ""
				: outBill.getDrugPhysicName());
		bill.setComment(outBill.getComment());
		bill.setActor(ApplicationContext.Instance().getAboutUserInfoDTO() == null ? "操作人"
				: ApplicationContext.Instance().getAboutUserInfoDTO()
						.getUserName());
		bill.setActDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
				.format(outBill.getOutPutDate() == null ? new Date() : outBill
						.getOutPutDate()));

		List<MCodeInBillInfo> codes = outBill.getmCodeInfo();
		List<BillData> datas = new ArrayList<BillData>();
		for (int i = 0; i < codes.size(); i++) {
			MCodeInBillInfo code = codes.get(i);
			BillData data = new BillData();
			// As in the retail bill, the line's own customer fields are ignored in favour of the
			// header's.
			data.setCode(code.getMonitoringCode());
			data.setCustomerID(outBill.getCustomerID());
			data.setCustomerIDType(outBill.getCustomerIDType());
			datas.add(data);
		}

		bill.setData(datas);
		return bill;
	}

	/**
	 * 退货出库json
	 * 
	 * @param outBill
	 * @return
	 */
	public static Bill wrapJsonReturnBill(OutWarehouseBill outBill) {
		// Outbound return bill: returnType, returnCase and toCorpId are copied without null
		// replacement, unlike the inbound return; inCorpOrderID is always empty, and rows carry
		// only the monitoring code.
		Bill bill = new Bill();
		bill.setBillId(outBill.getBillID());
		bill.setName(outBill.getBillType());
		bill.setSn("computer");
		bill
				.setLicense("license");
		bill.setCorpOrderId(outBill.getBillNo());

		bill.setInCorpOrderID("");// 关联外部采购退货入库单号
		bill.setReturnType(outBill.getReturnType());
		bill.setReturnCase(outBill.getReturnCase());
		bill.setToCorpId(outBill.getToCorpID());
		bill.setComment(outBill.getComment());

		bill.setActor(ApplicationContext.Instance().getAboutUserInfoDTO() == null ? "操作人"
				: ApplicationContext.Instance().getAboutUserInfoDTO()
						.getUserName());
		bill.setActDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
				.format(outBill.getOutPutDate() == null ? new Date() : outBill
						.getOutPutDate()));

		List<MCodeInBillInfo> codes = outBill.getmCodeInfo();
		List<BillData> datas = new ArrayList<BillData>();
		for (int i = 0; i < codes.size(); i++) {
			MCodeInBillInfo code = codes.get(i);
			BillData data = new BillData();
			data.setCode(code.getMonitoringCode());
			datas.add(data);
		}

		bill.setData(datas);
		return bill;
	}

}
