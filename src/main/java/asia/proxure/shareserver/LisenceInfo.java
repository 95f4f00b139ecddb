/*
 * Stores one user's account, storage, notice and IP-PBX settings as plain fields that callers fill
 * through setters and read back through getters. Every String field starts as "", so getters
 * return "" rather than null until something is set. The int error code starts at 0 and the IP-PBX
 * flag at false. Only the two space getters change what they return: an empty stored value comes
 * back as "0". Nothing validates values or links one field to another.
 */
package asia.proxure.shareserver;

public class LisenceInfo {
	
	
	
	
	
	
	/* 利用者名 */
	private String userName = "";
	
	/* 利用者ID */
	private String palID = "";
	
	/* 利用者秘密鍵 */
	private String userKey = "";
	
	/* ATOK変換変数ID */
	private String varID = "";
	
	/* 企業ID */
	private String kigyoID = "";
	
	/* 使用版面 */
	private String spaceSize = "";
	
	/* 使用済み版面 */
	private String usedSpaceSize = "";
	
	/* インフォメーションコードシーケンス */
	private String informationSeq = "";
	
	/* インフォメーションコード日付 */
	private String informationDate = "";
	
	/* インフォメーションコード内容 */
	private String information = "";
	
	/* エラーコード */
	private int ErrorCode = 0;
	
	/**　IP-PBXメニューを使用するかどうか*/
	private boolean ippbxEnabled = false;
	
	/** 呼制御権限*/
	private String ippbxAccount = "";
	
	/**　SIPサーバーのアドレス*/
	private String ippbxServerWAN = "";
	
	/** LAN内臓機以降のアドレス*/
	private String ippbxServerLAN = "";
	
	/**　サーバーに接続するインターネットインターフェースのネットマスク*/
	private String ippbxServerNetMask = "";
	
	/* IP-PBXユーザーID */
	private String ippbxUserName = "";
	
	/* IP-PBXパスワード */
	private String ippbxPassword = "";
	
	/**　SIPトランスポート*/
	private String ippbxTransport = "";
	
	/**　WAN用音声コーデック*/
	private String ippbxAudioCodecsWAN = "";
	
	/**　LAN用音声コーデック*/
	private String ippbxAudioCodecsLAN = "";
	
	/**　SRTP設定*/
	private String ippbxSrtp = "";
	
	/**　sip登録時間　*/
	private String ippbxRegint = "";
	
	/**　携帯SIP端末の電話番号*/
	private String ippbxNumber = "";
	
	/**　留守番サービス番号*/
	private String ippbxVoiceMailNumber = "";
	
	/**　NAT経由間隔*/
	private String ippbxKeepalive = "";
	
	
	public String getUserName() {
		return userName;
	}
	/**
	 * Any value is accepted, null included; the same holds for every setter in this class.
	 */
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getPalID() {
		return palID;
	}
	public void setPalID(String palID) {
		this.palID = palID;
	}
	public String getUserKey() {
		return userKey;
	}
	public void setUserKey(String userKey) {
		this.userKey = userKey;
	}
	public String getVarID() {
		return varID;
	}
	public void setVarID(String varID) {
		this.varID = varID;
	}
	public String getKigyoID() {
		return kigyoID;
	}
	public void setKigyoID(String kigyoID) {
		this.kigyoID = kigyoID;
	}
	/**
	 * Returns "0" for the initial or an explicitly set empty string, so a caller that parses the
	 * result as a number gets zero instead of an error; "".equals(null) is false, so a null set
	 * earlier is returned as null.
	 */
	public String getSpaceSize() {
		if("".equals(spaceSize))
		{
			return "0";
		} else {
			return spaceSize;
		}
	}
	/**
	 * Storing "" here makes getSpaceSize report "0", not "".
	 */
	public void setSpaceSize(String spaceSize) {
		this.spaceSize = spaceSize;
	}
	/**
	 * Same rule as getSpaceSize: "" becomes "0", and any other value, null included, is returned
	 * unchanged.
	 */
	public String getUsedSpaceSize() {
		if("".equals(usedSpaceSize))
		{
			return "0";
		} else {
			return usedSpaceSize;
		}
	}
	public void setUsedSpaceSize(String usedSpaceSize) {
		this.usedSpaceSize = usedSpaceSize;
	}
	public String getInformationSeq() {
		return informationSeq;
	}
	public void setInformationSeq(String informationSeq) {
		this.informationSeq = informationSeq;
	}
	public String getInformationDate() {
		return informationDate;
	}
	public void setInformationDate(String informationDate) {
		this.informationDate = informationDate;
	}
	public String getInformation() {
		return information;
	}
	public void setInformation(String information) {
		this.information = information;
	}
	/**
	 * Reads the field named ErrorCode, which starts at 0 until setErrorCode is called.
	 */
	public int getErrorCode() {
		return ErrorCode;
	}
	public void setErrorCode(int errorCode) {
		ErrorCode = errorCode;
	}
	
	/**
	 * Boolean getter named with the get prefix rather than is; it is false until
	 * setIppbxEnabled(true) is called.
	 */
	public boolean getIppbxEnabled() {
		return ippbxEnabled;
	}
	/**
	 * Only flips the flag; none of the other IP-PBX fields are cleared or checked when it changes.
	 */
	public void setIppbxEnabled(boolean value){
		this.ippbxEnabled = value;
	}
	public String getIppbxAccount(){
		return ippbxAccount;
	}
	public void setIppbxAccount(String value){
		this.ippbxAccount = value;
	}
	public String getIppbxServerWAN(){
		return ippbxServerWAN;
	}
	public void setIppbxServerWAN(String value){
		this.ippbxServerWAN = value;
	}
	public String getIppbxServerLAN(){
		return ippbxServerLAN;
	}
	public void setIppbxServerLAN(String value){
		this.ippbxServerLAN = value;
	}
	public String getIppbxServerNetMask(){
		return ippbxServerNetMask;
	}
	public void setIppbxServerNetMask(String value){
		this.ippbxServerNetMask = value;
	}
	public String getIppbxUserName() {
		return ippbxUserName;
	}
	public void setIppbxUserName(String value) {
		this.ippbxUserName = value;
	}
	/**
	 * The value is kept and returned exactly as set, with no encoding applied.
	 */
	public String getIppbxPassword() {
		return ippbxPassword;
	}
	public void setIppbxPassword(String value) {
		this.ippbxPassword = value;
	}
	public String getIppbxTransport(){
		return ippbxTransport;
	}
	public void setIppbxTransport(String value){
		this.ippbxTransport = value;
	}
	public String getIppbxAudioCodecsWAN(){
		return ippbxAudioCodecsWAN;
	}
	public void setIppbxAudioCodecsWAN(String value){
		this.ippbxAudioCodecsWAN = value;
	}
	public String getIppbxAudioCodecsLAN(){
		return ippbxAudioCodecsLAN;
	}
	public void setIppbxAudioCodecsLAN(String value){
		this.ippbxAudioCodecsLAN = value;
	}
	public String getIppbxSrtp(){
		return ippbxSrtp;
	}
	public void setIppbxSrtp(String value){
		this.ippbxSrtp = value;
	}
	/**
	 * Both the registration time and the keepalive value below are kept as strings, so any parsing
	 * into numbers is left to the caller.
	 */
	public String getIppbxRegint(){
		return ippbxRegint;
	}
	public void setIppbxRegint(String value){
		this.ippbxRegint = value;
	}
	public String getIppbxNumber(){
		return ippbxNumber;
	}
	public void setIppbxNumber(String value){
		this.ippbxNumber = value;
	}
	public String getIppbxVoiceMailNumber(){
		return ippbxVoiceMailNumber;
	}
	public void setIppbxVoiceMailNumber(String value){
		this.ippbxVoiceMailNumber = value;
	}
	public String getIppbxKeepalive(){
		return ippbxKeepalive;
	}
	public void setIppbxKeepalive(String value){
		this.ippbxKeepalive = value;
	}
	

}
