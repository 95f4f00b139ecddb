/*
 * Builds and holds three lists taken from file listings: the pictures for an album view, the
 * read-only entries, and slide-registration records. Each setter replaces its list with a new
 * ArrayList, so earlier contents are dropped. The lists are null until their setter runs.
 */
package asia.proxure.keepdata;

import asia.proxure.keepdata.util.FileTypeAnalyzer;
import asia.proxure.shareserver.CommLogStatus;
import asia.proxure.shareserver.SlideListInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FileInfoListWrapper implements Serializable{

	private static final long serialVersionUID = 8138796359537043417L;
	
	private List<PictureFolderStatus> albumDataList = null;
	private List<PictureFolderStatus> readOnlyBusyoList = null;
	private List<SlideListInfo> picSlideList = null;
	
	
	public List<PictureFolderStatus> getAlbumDataList(){
		return this.albumDataList;
	}
	
	/**
	 * Keeps only pictures, judged after removing ".fvrt" from shortcut names, and returns the
	 * index of sItemName among the kept items. Example: [a.txt, b.jpg, c.png.fvrt] with "c.png"
	 * keeps two items and returns 1.
	 */
	public int setAlbumDataList(List<PictureFolderStatus> dataList,String sItemName){
		
		albumDataList = new ArrayList<PictureFolderStatus>();
		
		//位置
		int position = 0;
		int count = 0;
		
		for(int i=0;i<dataList.size();i++){
			
			//ファイル名
			String fileName =  dataList.get(i).getName();
			
			//お気に入りの場合
			if(FileTypeAnalyzer.isShortCut(fileName)){
				fileName = fileName.replace(".fvrt","");
			}
			
			//画像ファイルのみ
			if(FileTypeAnalyzer.isPicture(fileName)){
				
				//設定
				albumDataList.add(dataList.get(i));
				
				//選択画像の位置
				if(sItemName.equals(fileName)){
					// If no name matches, position stays 0. With duplicate names, the last match
					// wins.
					position = count;
				}
				
				//カウント
				count++;
				
			}
		}
		
		return position;

	}
	
	
	/**
	 * Same filtering as setAlbumDataList, but it copies each log entry into a new
	 * PictureFolderStatus. The stored name keeps the ".fvrt" suffix.
	 */
	public int setLogAlbumDatas(List<CommLogStatus> dataList,String sItemName){
		
		albumDataList = new ArrayList<PictureFolderStatus>();
		
		//位置
		int position = 0;
		int count = 0;
		
		for(int i=0;i<dataList.size();i++){
			
			CommLogStatus logInfo = dataList.get(i);
			
			//ファイル名
			String fileName =  logInfo.getName();
			
			//お気に入りの場合
			if(FileTypeAnalyzer.isShortCut(fileName)){
				fileName = fileName.replace(".fvrt","");
			}
			
			//画像ファイルのみ
			if(FileTypeAnalyzer.isPicture(fileName)){	
				
				PictureFolderStatus dataInfo = new PictureFolderStatus();
				dataInfo.setName(logInfo.getName());
				dataInfo.setFolderId(logInfo.getResourceName());
				dataInfo.setFileSize4Req(logInfo.getSize());
				dataInfo.setTimeStamp(logInfo.getTimeStamp());
				dataInfo.setFullPath(logInfo.getFullPath());
				
				// Album entries built from logs are always marked read-only.
				dataInfo.setReadOnlyUser(true);
				
				//設定
				albumDataList.add(dataInfo);
				
				//選択画像の位置
				if(sItemName.equals(fileName)){
					position = count;
				}
				
				//カウント
				count++;
				
			}
		}
		
		return position;

	}
	
	
	
	public List<PictureFolderStatus> getReadOnlyBusyoList(){
		return this.readOnlyBusyoList;
	}
	
	public void setReadOnlyBusyoList( List<PictureFolderStatus> busyoList){
		
		// Holds only the entries whose user is read-only, in their original order.
		readOnlyBusyoList = new ArrayList<PictureFolderStatus>();
		for(int i=0;i<busyoList.size();i++){
			PictureFolderStatus busyoItem = busyoList.get(i);
			if(busyoItem.isReadOnlyUser()){
				readOnlyBusyoList.add(busyoItem);
			}
		}
		
	}
	
	public List<SlideListInfo> getPicSlideList(){
		return this.picSlideList;
	}
	
	public void setPicSlideList(List<PictureFolderStatus> dataList,String userId){
		
		picSlideList = new ArrayList<SlideListInfo>();
		
		// Skips folders, unchecked items and non-pictures. Each remaining item becomes a record
		// with action flag 1 and the given user id.
		for(int i=0;i<dataList.size();i++){
			
			PictureFolderStatus dataInfo = dataList.get(i);
			
			//選択されていないﾌｧｲﾙ
			if(dataInfo.isFolder() || !dataInfo.isChecked()){
				continue;
			}
			
			//スライドに加えられないﾌｧｲﾙ
		    if(!FileTypeAnalyzer.isPicture(dataInfo.getName())){
		    	continue;
			}
		    
		    SlideListInfo sldInfo = new SlideListInfo();
			sldInfo.setFullPath(dataInfo.getFullPathWithHeader());
			sldInfo.setOwnerName(dataInfo.getOwnerName());
			sldInfo.setRegistUserId(userId);
			sldInfo.setActionFlg(1);
			
			picSlideList.add(sldInfo);	
			
		}

	}
	
	/**
	 * Replaces the list with a single record and does no picture check.
	 */
	public void setPicSlideList(PictureFolderStatus dataInfo,String userId){
		
		picSlideList = new ArrayList<SlideListInfo>();
		
		SlideListInfo sldInfo = new SlideListInfo();
		sldInfo.setFullPath(dataInfo.getFullPathWithHeader());
		sldInfo.setOwnerName(dataInfo.getOwnerName());
		sldInfo.setRegistUserId(userId);
		sldInfo.setActionFlg(1);
		
		picSlideList.add(sldInfo);
	}
}
