/*
 * Removes back-to-back repeats from a recorded sequence of steps, so that a run occurring twice in
 * a row is kept once. start parses a fixed JSON sequence into SeqInfo objects with Gson, folds it
 * with foldSeq and prints the concatenated toString of what is left. foldSeq tries every run
 * length that ends just before each position; compare checks a candidate pair and removeRange
 * deletes the repeat in place. foldActions, compareAct and removeRangeAct do the same over Action
 * objects, matching on id only.
 */
package com.dorrerio.nettest.core;

import com.dorrerio.nettest.core.NetTest.Action;
import com.dorrerio.nettest.core.NetTest.SeqInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class Fold {

	Gson gson = new Gson();
	
	public static void main(String arg[]) {
		Fold f=new Fold();
		
		f.start();
		
	}

	private void start() {
		
		String seq = "[{\"name\":\"NewTransaction\",\"type\":\"page\",\"templateId\":0,\"eventType\":-1},{\"type\":\"action\",\"id\":\"button\",\"templateId\":0,\"eventType\":2,\"attr\":\"{id:button}\"},{\"type\":\"action\",\"id\":\"#TenderPalette_tenderPalette_1>.xcTreeNode\",\"templateId\":0,\"eventType\":2},{\"type\":\"action\",\"id\":\"#widget_TENDER_CONFIRM_AMOUNT_field_requestedAmount>.dijitInputContainer>input\",\"templateId\":0,\"eventType\":3,\"value\":\"6.OTkuOTEk\"},{\"name\":\"SignOff\",\"type\":\"page\",\"templateId\":0,\"eventType\":-1},{\"name\":\"SignOff\",\"type\":\"page\",\"templateId\":0,\"eventType\":-1},{\"type\":\"action\",\"id\":\"#widget_POS_SIGNON_field_UserId>.dijitInputContainer>input\",\"templateId\":0,\"eventType\":3},{\"type\":\"action\",\"id\":\"#widget_POS_SIGNON_field_Password>.dijitInputContainer>input\",\"templateId\":0,\"eventType\":3,\"value\":\" 8.KioqKioqKio=\"},{\"name\":\"scan\",\"type\":\"action\",\"id\":\"scan\",\"templateId\":0,\"eventType\":2,\"value\":\"\",\"attr\":\"\"}]";
		
		
		System.out.println("original Seq  is : "+seq);
		
		
		ArrayList<SeqInfo> sqlst = new ArrayList<SeqInfo>();
		
		// The TypeToken carries the element type past erasure, so Gson builds SeqInfo objects
		// rather than generic maps.
		sqlst = gson.fromJson(seq, new TypeToken<ArrayList<SeqInfo>>() {}.getType());
		
		StringBuilder strBuldUpdatedSeq =  new StringBuilder();
		
		
		ArrayList<SeqInfo> lst = foldSeq(sqlst);
		for (SeqInfo seqInfo : lst) 
		{
			strBuldUpdatedSeq.append(seqInfo.toString());
		}
		
		String updateSeq1 = strBuldUpdatedSeq.toString();
		
		System.out.println("strsq is : "+updateSeq1);
		
	}
	
	
	
	
	
	
	
	/**
	 * Mutates and returns the same list. Example with ids A B A B: at i=2, j=1 compares B with A
	 * and fails; at j=0 it compares A B with A B, removes the two entries at index 2, and sets i
	 * to -1 so the scan restarts at index 0. Null entries or null ids count as matches.
	 */
	List<Action> foldActions(List<Action> actions)
	{
		for (int i = 0; i < actions.size(); i++)
		{
			for (int j = i - 1; j >= 0; j--)
			{
				int len = i - j;
				
				// Stops when fewer than len entries remain from i, because the second run could
				// not be complete; smaller j would need even more.
				if (actions.size() - i < len)
					break;
				
				if (compareAct(actions, j, i, len))
				{
					removeRangeAct(actions, i, len);
					// After the loop's increment, scanning resumes at j, the start of the kept
					// run, so repeats that the removal brings together are found.
					i = i - len - 1;
					break;
				}
			}
		}
		
		return actions;
	}
	
	private void removeRangeAct(List<Action> actions, int fromIndex, int len)
	{
		while (len-- > 0)
			actions.remove(fromIndex);
	}
	
	private boolean compareAct(List<Action> actions, int startIndex1, int startIndex2, int len)
	{
		int endIndex = startIndex2;
		
		while (startIndex1 < endIndex && startIndex2 < actions.size())
		{
			if (actions.get(startIndex2) != null && actions.get(startIndex2).id != null && actions.get(startIndex1) != null && actions.get(startIndex1).id != null)
			{
				if (!actions.get(startIndex2).id.equals(actions.get(startIndex1).id))
				{
					return false;
				}
			}
			
			startIndex2++;
			startIndex1++;
		}
		
		return true;
	}

	
	ArrayList<SeqInfo> foldSeq(  ArrayList<SeqInfo> actions)
	{
		for (int i = 0; i < actions.size(); i++)
		{
			if(actions.get(i).type.equals("page")){
				//Do nothing right now
			}
			for (int j = i - 1; j >= 0; j--)
			{
				if(actions.get(j).type.equals("page")){
					//Do nothing right now
				}
				int len = i - j;
				
				if (actions.size() - i < len)
					break;
				
				int compareStatus = compare(actions, j, i, len);
				
				if (compareStatus>0)
				{
					// Removes the number of entries compare consumed, which can exceed len when
					// withinAction entries were skipped.
					removeRange(actions, i, compareStatus);
					i = i - len - 1;
					break;
				}
			}
		}
		
		return actions;
	}
	
	
	// Returns how many entries of the second run were matched, or 0 on a mismatch
	int compare( ArrayList<SeqInfo> actions, int startIndex1, int startIndex2, int len)
	{
		// Example: for A B A W B, where W is a withinAction, compare(0,2,2) matches A with A,
		// skips W, matches B with B and returns 5-2=3. Other entries are compared with
		// SeqInfo.equals.
		int endIndex = startIndex2;
		
		while (startIndex1 < endIndex && startIndex2 < actions.size())
		{
			//If its withinAction then keep moving in i 
			if(actions.get(startIndex1).type.equals("withinAction") && actions.get(startIndex2).type.equals("withinAction")){
				startIndex1++;
				startIndex2++;
				continue;			
			}
			
			if(actions.get(startIndex1).type.equals("withinAction") ){ 
				startIndex1++;
				continue;
			}
			if(actions.get(startIndex2).type.equals("withinAction")){				
				startIndex2++;
				continue;
			}
			
			if (actions  != null && actions.get(startIndex1) != null && actions.get(startIndex2) != null)
			{
				if (!actions.get(startIndex1).equals(actions.get(startIndex2)))
				{
					return 0;
				}
			}
			
			startIndex2++;
			startIndex1++;
		}
		
		return startIndex2 - endIndex;
	}
	
	
	
	static void removeRange(ArrayList<SeqInfo> actions, int fromIndex,  int len)
	{
		while (len-- > 0)
			actions.remove(fromIndex);
	}
	
}
