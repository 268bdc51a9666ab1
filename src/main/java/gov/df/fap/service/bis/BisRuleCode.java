/*
 * Derives the code for a new business unit from configuration and the largest existing code. The
 * result carries isContinue "0" when no name is given or the parent cannot be found, and otherwise
 * chr_code, public_sign "0" and isContinue "1". With a parent and code mode "1", the sub-code rule
 * picks the parent's code, a new 8-digit code, or the parent's code plus a 3-digit sequence;
 * otherwise an 8-digit code is made.
 */
package gov.df.fap.service.bis;

import gov.df.fap.api.dictionary.bis.IBISInterface;
import gov.df.fap.api.dictionary.interfaces.IControlDictionary;
import gov.df.fap.util.xml.XMLData;

import java.util.List;
import java.util.regex.Pattern;

public class BisRuleCode extends RuleValueUtil {
	private IBISInterface ibis = null;

	public BisRuleCode(IBISInterface ibis) {
		this.ibis = ibis;
	}

	@Override
	public String getBisInputBillNo(String billType, String billNo) {
		// No bill number rule is kept here, so null is returned for every input.
		return null;
	}
	
	/***
	 * 自动生成业务单元代码规则
	 */
	@Override
	public XMLData getBisChrCode(XMLData currentXML,Object iCDictionaryobj){
		IControlDictionary iCDictionary = (IControlDictionary) iCDictionaryobj;
		int num=0;
		// A missing num counts as 0, and a non-numeric num makes parseInt throw.
		num=Integer.parseInt(currentXML.get("num")!=null?currentXML.get("num").toString():"0");
		XMLData returnXML=new XMLData();
		if(currentXML.get("chr_name")==null || currentXML.get("chr_name").equals("")){
			returnXML.put("isContinue", "0");
			return returnXML;
		}
		String chr_code="";
		if(currentXML.get("parent_id")!=null && !currentXML.get("parent_id").equals("") && ibis.getBisConfigPara("bis_codemode").equals("1")){
			String bis_subcoderule=ibis.getBisConfigPara("bis_subcoderule");
			if(bis_subcoderule!=null && bis_subcoderule.equals("0")){
				List Bislist= iCDictionary.findEleValues("BIS", null, null, false, null, null, "   and chr_id ='"+currentXML.get("parent_id").toString().replace("'", "''")+"'");
				if(Bislist==null || Bislist.size()==0){
					returnXML.put("isContinue", "0");
					return returnXML;
				}
				chr_code=((XMLData)Bislist.get(0)).get("chr_code").toString();
			}else if(bis_subcoderule!=null && bis_subcoderule.equals("1")){
				chr_code=autocode(iCDictionary,8,num,"   and length(chr_code)=8 order by chr_code desc");
			}else if(bis_subcoderule!=null && bis_subcoderule.equals("2")){
				List Bislist= iCDictionary.findEleValues("BIS", null, null, false, null, null, "   and chr_id ='"+currentXML.get("parent_id").toString().replace("'", "''")+"'");
				if(Bislist==null || Bislist.size()==0){
					returnXML.put("isContinue", "0");
					return returnXML;
				}
				chr_code=((XMLData)Bislist.get(0)).get("chr_code").toString();
				// Children are the 11-character codes beginning with the parent's code, e.g.
				// parent 00000005 with largest child 00000005003 gives 00000005004.
				chr_code=chr_code+autocode(iCDictionary,3,num,"   and length(chr_code)=11 and parent_id is not null and chr_code like '"+chr_code.replace("'", "''")+"%' order by chr_code desc");
			}
		}else{
			chr_code=autocode(iCDictionary,8,num,"   and length(chr_code)=8 order by chr_code desc");
		}
		returnXML.put("chr_code", chr_code);
		returnXML.put("public_sign", "0");
		returnXML.put("isContinue", "1");
		return returnXML;
	}
	/**
	 * Takes the first row of the descending query as the largest code, adds one plus num to its
	 * last codeLength digits, and left-pads with zeros, e.g. largest 00000012 with num 0 gives
	 * 00000013. With no rows it starts at 1 + num.
	 */
	private String autocode(IControlDictionary iCDictionary,int codeLength,int num,String condition){
		String chr_code="";
		String maxCodeNum="";
		List Bislist= iCDictionary.findEleValues("BIS", null, null, false, null, null, condition);
		if(Bislist==null || Bislist.size()==0){
			maxCodeNum=String.valueOf(1+num);
		}else{
			String maxChr_code=((XMLData)Bislist.get(0)).get("chr_code").toString();
			Pattern pattern=Pattern.compile("[0-9]*");
			if(pattern.matcher(maxChr_code).matches()){
			maxCodeNum=String.valueOf(Integer.parseInt(maxChr_code.substring(maxChr_code.length()-codeLength, maxChr_code.length()))+1+num);
			}
		}
		for(int i=maxCodeNum.length();i<codeLength;i++){
			maxCodeNum="0"+maxCodeNum;
		}
		chr_code=maxCodeNum;
		return chr_code;
	}

}
