package net.gardevex;

import java.util.ArrayList;

public final class NetworkScanner {

  /**
   *Builds the '|'-separated records for the names from collectNames.
   *Returns the record string and whether at least one record was built.
   */
  private static ArrayList buildTopologyInfoToSave(String[][][] nodeInfo)
  {
   String saveString = ""; 
   ArrayList returnArrayList = new ArrayList();
   boolean noneEventChannelUsed = false;
   try
   {
    String prev13TID = null;
    String[] nameArray = collectNames(nodeInfo);
    // The name list must end with a null. If its first entry is null, the result is "" with false.
    for (int j =0; nameArray[j]!= null; j++)
    {
        noneEventChannelUsed = true;
        /*
         * This if construction will convert the name found in the array into the 
         * aaa|bbb|ccc format
         * 
         */
        if (j == 0)
        {
         saveString += nameArray[j]; 
        }
        else 
        {
         saveString += "|" + nameArray[j];
        }
        int k = 0;
        boolean found = false;
      
        // Every column scanned this way needs a null value row before the end of the array. Only
        // NumberFormatException is caught, so running off the end is not handled here.
        while (nodeInfo[k][1][16] != null)
        {
         String fourthString = nodeInfo[k][0][16];
         // The key's last dotted part is the name, as in "a.b.name" giving "name". A key with no
         // dot is used whole, because lastIndexOf gives -1 and adding 1 makes the start 0.
         String nameString = fourthString.substring(fourthString.lastIndexOf(".")+1 , fourthString.length());
      
         if (nameString.equals(nameArray[j]))
         {
          found = true;
          break;
         }
         k++;
        }
    
        String macAdress = null;
      
        if (found)
        {
         macAdress = nodeInfo[k][1][16];
         saveString +=  "," + macAdress;
        }
        else
        {
         saveString += "," ;
        }
        saveString += "," + lookupPackagePath(nodeInfo,nameArray[j]);
      
      //This will add the prerequisites if there are any
      saveString +=",,";
      k = 0;
      found = false;
      while (nodeInfo[k][0][19] != null)
      {
       String nineteenthString = nodeInfo[k][0][19];
       String nameString = nineteenthString.substring(nineteenthString.lastIndexOf(".")+1 , nineteenthString.length());
      
       if (nameString.equals(nameArray[j]))
       {
        found = true;
        break;
       }
       k++;
      }
      if (found)
      {
       String[] tmpStringArray = nodeInfo[k][1][19].split(" ");
       String resultString = "";
       for (int i =0; i < tmpStringArray.length; i++)
       {
        // Each space-separated hex byte becomes 8 bits, and bit b (from 0, leftmost first) stands
        // for the node whose column-0 index is b+1. For example, "E0 0F" gives 1110000000001111,
        // which selects nodes 1, 2, 3 and 13 to 16.
        String tmpSsring = Integer.toBinaryString(Integer.valueOf(tmpStringArray[i], 16));
        /*Fill out the leading 0s were the conversion destroyed it
        * the E0 0F -> 240 15 -> 11110000 1111 needs to be changed to 11110000 00001111
        *
         */
        for (int a = 0;a < (8- tmpSsring.length()); a++)
        {
         resultString = resultString + "0";
        }
        resultString = resultString + tmpSsring;
       }
       // This is not reset for each name, so a name without its own prerequisite entry is filtered
       // by the bits of an earlier name.
       prev13TID = resultString;
       boolean firstEntryBeenSet = true;
       /*For every 1 in the result string, append the name of the node
        * whose index is the bit position + 1
        */

      for (int b=0;b<(resultString.length()); b++)
      {
       String tmpString = String.valueOf(resultString.charAt(b));
       if (String.valueOf(tmpString).equals("1"))
       {
        boolean nodeFound = false;
       
        //Search for the node with the index of b+1 under 0 column
       
        int h = 0;
        while (nodeInfo[h][1][0] != null)
        {
         // A non-numeric last part here throws NumberFormatException, which discards every record
         // built so far.
         int indexOfNode = Integer.valueOf(nodeInfo[h][0][0].substring(nodeInfo[h][0][0]
               .lastIndexOf(".")+1 , nodeInfo[h][0][0].length()));
         if (indexOfNode == b + 1)
         {
          nodeFound = true;
          break;
         }
         h++;
        }
     
      if (nodeFound)
      {
       // This rewrites the caller's array in place, so later lookups and later calls see the name
       // with underscores.
       nodeInfo[h][1][0] = nodeInfo[h][1][0].replaceAll(" ", "_");
       if (firstEntryBeenSet)
      {  
      saveString +=  nodeInfo[h][1][0]; 
      }
      else
      {
       saveString +=  ":" + nodeInfo[h][1][0];  
      }
      firstEntryBeenSet = false;
      }
     
       }  
      }
     }
      
    saveString += "," ;   
    //Add the output nodes
    k = 0;
    found = false;
    while (nodeInfo[k][0][18] != null)
    {
     String eighteenthString = nodeInfo[k][0][18];
     String nameString = eighteenthString.substring(eighteenthString.lastIndexOf(".")+1 , eighteenthString.length());
   
     if (nameString.equals(nameArray[j]))
     {
      found = true;
      break;
     }
     k++;
    }
    if (found)
    {
     String[] tmpStringArray2 = nodeInfo[k][1][18].split(" ");
     String resultString2 = "";
     for (int i2 =0; i2 < tmpStringArray2.length; i2++)
     {
      String tmpSsring2 = Integer.toBinaryString(Integer.valueOf(tmpStringArray2[i2], 16));
      /*Fill out the leading 0s were the conversion destroyed it
       * the E0 0F -> 240 15 -> 11110000 1111 needs to be changed to 11110000 00001111
       *
       */
     for (int a2 = 0;a2 < (8- tmpSsring2.length()); a2++)
     {
      resultString2 = resultString2 + "0";
     }
     resultString2 = resultString2 + tmpSsring2;
     }
    boolean firstEntryBeenSet2 = true;
    /*For every 1 in the result string, append the name of the node
      * whose index is the bit position + 1
      */

    for (int b2=0;b2<(resultString2.length()); b2++)
    {
     // 49 and 48 are the chars '1' and '0'. A node is listed as an output only if its bit is clear
     // in the last prerequisite bits built. If no prerequisite entry has been found yet, no
     // outputs are listed.
     if (resultString2.charAt(b2) == 49 && prev13TID != null)
     {
      //Add the node only if its bit is 1 here and 0 in the prerequisite bits
      if (prev13TID.charAt(b2) == 48)
      {
     
       boolean nodeFound2 = false;
       //Search for the node with the index of b2+1 under 0 column
       int h2 = 0;
       while (nodeInfo[h2][1][0] != null)
      {
       int indexOfNode2 = Integer.valueOf(nodeInfo[h2][0][0].substring(nodeInfo[h2][0][0]
          .lastIndexOf(".")+1 , nodeInfo[h2][0][0].length()));
       if (indexOfNode2 == b2 + 1)
       {
        nodeFound2 = true;
        break;
       }
       h2++;
      }
     
       if (nodeFound2)
      {
       nodeInfo[h2][1][0] = nodeInfo[h2][1][0].replaceAll(" ", "_");
       if (firstEntryBeenSet2)
       {  
        saveString +=  nodeInfo[h2][1][0]; 
       }
       else
      {
       saveString +=  ":" + nodeInfo[h2][1][0];  
      }
       firstEntryBeenSet2 = false;
       }
      }    
     }
    }  
   }
  }
  // The returned list always holds exactly two items: the record string, then a Boolean.
  returnArrayList.add(saveString);
  }
   catch(NumberFormatException nfe)
  {
   //A hex or index value could not be parsed
   saveString = "";
   // On any parse failure the whole output is dropped, not just the current record.
   noneEventChannelUsed = false;
   returnArrayList.add(saveString);
  }
  returnArrayList.add(Boolean.valueOf(noneEventChannelUsed)); //true if at least one record was built
  return returnArrayList;
 }


  /**
   *Returns the value in valueColumn of the entry whose name matches the name of the node in nodeRow,
   *or the node's own value if there is no such entry.
   */
  private static String lookupValue(String[][][] nodeInfo ,int nodeRow, int nodeColumn, int valueColumn)
  {
    // The name is the last dotted part of this row's column-0 key. If no entry in valueColumn has
    // that name, the row's own column-0 value is returned.
    String lookForName = nodeInfo[nodeRow][0][0].substring(nodeInfo[nodeRow][0][0].lastIndexOf(".")+1 , nodeInfo[nodeRow][0][0].length());           
    int k =0;
   
    boolean found = false;
    while (nodeInfo[k][1][valueColumn] != null)
    {
      String nameString = nodeInfo[k][0][valueColumn].substring(nodeInfo[k][0][valueColumn].lastIndexOf(".")+1 , nodeInfo[k][0][valueColumn].length());
      if (nameString.equals(lookForName))
      {
       found = true;
       break;
      } 
      k++;
    }
  
    if (found)
    {
      return nodeInfo[k][1][valueColumn];  
    }
    else return nodeInfo[nodeRow][1][0];
  }


  /**
  *Builds the '|'-separated summary records for the names from collectOtherNames.
  *Returns the record string and whether at least one record was built.
  */
 private static ArrayList buildTopologySummaryInfoToSave(String[][][] nodeInfo)
 {
  String saveString = ""; 
  ArrayList returnArray = new ArrayList();
  boolean noneEventChannelUsed = false;
  try
  {
   String[] nameArray = collectOtherNames(nodeInfo);
   for (int j =0; nameArray[j]!= null; j++)
   {
      noneEventChannelUsed = true;
      /*
       * This if construction will convert the name found in the array into the 
       * aaa|bbb|ccc format
       * 
       */
      if (j==0)
      {
       saveString += nameArray[j]; 
      }
      else 
      {
       saveString += "|" + nameArray[j];
      }
    //Add the entry's column-20 value
    saveString +=  "," +  nodeInfo[j][1][20];
    
   saveString += "," + lookupPackagePath(nodeInfo,nameArray[j]);  
   //This will add the prerequisites if there are any
   saveString += ",";
  
   //Only when this entry has a column-23 value
   if (nodeInfo[j][1][23] != null && !nodeInfo[j][1][23].equals(""))
   {
    int k =0;
    boolean found = false;
   while (nodeInfo[k][0][23] != null)
    {
     String nrTwentyThree= nodeInfo[k][0][23];
     String nameString = nrTwentyThree.substring(nrTwentyThree.lastIndexOf(".")+1 , nrTwentyThree.length());
   
     if (nameString.equals(nameArray[j]))
     {
      found = true;
      break;
     }
     k++;
    } 
    
    if (found)
    {
     String[] tmpStringArray2 = nodeInfo[k][1][23].split(" ");
     String resultString = "";
     for (int i =0; i < tmpStringArray2.length; i++)
     {
      String tmpSsring = Integer.toBinaryString(Integer.valueOf(tmpStringArray2[i], 16));
      /*Fill out the leading 0s were the conversion destroyed it
       * the E0 0F -> 240 15 -> 11110000 1111 needs to be changed to 11110000 00001111
       *
       */
      for (int a = 0;a < (8- tmpSsring.length()); a++)
      {
       resultString = resultString + "0";
      }
      resultString +=  tmpSsring;
     }
 
     if (nodeInfo[0][1][24] != null)//match by the names in column 24
     {
      boolean firstPrereqSet = true;
      // Here bit i maps to row i (not i+1), and that row's column-24 value is matched against
      // column-0 names. The bound on nodeInfo.length keeps i a valid row.
      for (int i=0;i<resultString.length() && i < nodeInfo.length; i++)
      {
       if (String.valueOf(resultString.charAt(i)).equals("1"))
       {
        k = 0;
        found = false;
        while (nodeInfo[k][0][0] != null && nodeInfo[i][1][24] != null)
        {
         String TIDString = nodeInfo[k][0][0];
         String nameString = TIDString.substring(TIDString.lastIndexOf(".")+1 , TIDString.length());
       
         if (nodeInfo[i][1][24].equals(nameString))
         {
          found = true;
          break;
         }
        k++;
        }
        if (found)
        {
        if (firstPrereqSet)
        {
         // Names from this lookup are appended without replacing spaces.
         saveString += nodeInfo[k][1][0];
        }
        else
        {
         saveString +=  ":" + nodeInfo[k][1][0];
        }
        firstPrereqSet= false;
        }
       }
      }
     }
     else if (nodeInfo[0][1][38] != null)//match by the indices in column 38
     { 
      /*For every 1 in the result string, append the name of the node
      * whose index is the bit position + 1
       */
      boolean firstPrerequisNodeAdded = true;
      for (int b=0;b<(resultString.length()); b++)
      {
        if (String.valueOf(resultString.charAt(b)).equals("1"))
        {
         boolean nodeFound = false;
         //Search for the node with the index of b+1 under column 38
         k = 0;
         while (nodeInfo[k][1][38] != null)
         {
          // The index comes from the column-38 key, but the appended name is the column-0 value of
          // the same row.
          int indexOfNode = Integer.valueOf(nodeInfo[k][0][38].substring(nodeInfo[k][0][38].lastIndexOf(".")+1 
            , nodeInfo[k][0][38].length()));
          if (indexOfNode== b + 1)
          {
           nodeFound = true;
           break;
          }
          k++;
         }
      
        if (nodeFound)
        {
          if (firstPrerequisNodeAdded)
          {   
           saveString += nodeInfo[k][1][0];
          }
          else
          {
           saveString +=  ":" + nodeInfo[k][1][0];
          }
          firstPrerequisNodeAdded = false;
        }
        }  
      }
     }
    }
   }
    // The summary layout is name,value,path,prerequisites,, with two empty fields at the end.
    saveString +=  ","+ "," ;
   }

  returnArray.add(saveString);
 }
 catch(NumberFormatException nfe)
 {
  //A hex or index value could not be parsed
  saveString = "";
  noneEventChannelUsed = false;
  returnArray.add(saveString);
 }
 returnArray.add(Boolean.valueOf(noneEventChannelUsed)); //true if at least one record was built
 return returnArray;  
 }


  /**
  *Builds the '|'-separated data channel records from column 28.
  *Returns the record string and whether at least one record was built.
  */
 private static ArrayList buildDataChannelInfoToSave(String[][][] nodeInfo)
 {
  String saveString = ""; 
    ArrayList returnArray = new ArrayList();
    boolean noneEventChannelUsed = false;
    try
    {
  for (int j =0; nodeInfo[j][1][28] != null; j++)
  {
    noneEventChannelUsed = true;
       /*
        * This if construction will convert the name found in the array into the 
        * aaa|bbb|ccc format
        * 
        */
    if (j == 0)
    {
  saveString += nodeInfo[j][1][28]; 
    }
    else 
    {
    saveString += "|" + nodeInfo[j][1][28];
    }
    
         //Add the alias
         int k = 0;
  boolean found = false;
  while (nodeInfo[k][1][27] != null)
  {
 // The channel is matched to its alias by the last dotted part of both keys. If there is no alias,
 // the field stays empty.
 String tmpstring = nodeInfo[j][0][28].substring(nodeInfo[j][0][28].lastIndexOf(".")+1 , nodeInfo[j][0][28].length());
 String tmpstring2 = nodeInfo[k][0][27].substring(nodeInfo[k][0][27].lastIndexOf(".")+1 , nodeInfo[k][0][27].length());
 
 if (tmpstring.equals(tmpstring2))
 {
  found = true;
  break;
 }
 k++;
  }
  if (found)
  {
 String alias = nodeInfo[k][1][27];
 saveString += "," + alias;
  }
  else
  {
  saveString += ",";
  }
  
  saveString += "," + lookupPackagePath(nodeInfo,nodeInfo[j][1][28]);
  
  //this will add the inputs
  saveString += ",,";
  boolean firstEntryBeenSet =true;
  for (k=0;nodeInfo[k][1][29] != null;k++)
  {
   String nodeName = nodeInfo[j][0][28].substring(nodeInfo[j][0][28].lastIndexOf(".")+1 , nodeInfo[j][0][28].length());
   // A column-29 key ends in channel.node, and its value tells the direction: "2" is an input and
   // "1" is an output. A key with fewer than two dotted parts throws
   // ArrayIndexOutOfBoundsException.
   String[] nameComponents = nodeInfo[k][0][29].split("\\.");
   String tmpNodeName = nameComponents[nameComponents.length-2];
   String inputOrOut = nameComponents[nameComponents.length-1];
   
   if (tmpNodeName.equals(nodeName) && nodeInfo[k][1][29].equals("2"))//is input
   {
    /*
    * Find the node by name and add it to the string if it is an input(2)
    */
   
    boolean nodeFound = false;
    int h = 0;
    while (nodeInfo[h][1][0] != null)
    {
     String tmpname = nodeInfo[h][0][0].substring(nodeInfo[h][0][0].lastIndexOf(".")+1 , nodeInfo[h][0][0].length());
    
     if (tmpname.equals(inputOrOut))
     {               
      nodeFound = true;
      break;
     }
     h++;
    }
    if (nodeFound)
    {   
     nodeInfo[h][1][0] = nodeInfo[h][1][0].replaceAll(" ", "_");
     if (firstEntryBeenSet)
     {  
      saveString +=  nodeInfo[h][1][0]; 
     }
     else
     {
      saveString +=  ":" + nodeInfo[h][1][0];  
     }
     firstEntryBeenSet = false;
    }
    else //node not found
    {
     // An unmatched node adds a field separator rather than a name, which shifts the fields that
     // follow in this record.
     saveString +=  ","; 
    } 
   }    
  }
  
  //this will add the outputs
  saveString += ","; 
  firstEntryBeenSet = true;
  for (k=0;nodeInfo[k][1][29] != null;k++)
  {
   String nodeName = nodeInfo[j][0][28].substring(nodeInfo[j][0][28].lastIndexOf(".")+1 , nodeInfo[j][0][28].length());
   String[] nameComponents = nodeInfo[k][0][29].split("\\.");
   String tmpNodeName = nameComponents[nameComponents.length-2];
   String inputOrOut = nameComponents[nameComponents.length-1];

   if (tmpNodeName.equals(nodeName) && nodeInfo[k][1][29].equals("1"))//is Output
   {
    /*
    * Find the node by name and add it to the string if it is an output(1)
    */
    boolean nodeFound = false;
    int h = 0;
    while (nodeInfo[h][1][0] != null)
    {
     String tmpname =  nodeInfo[h][0][0].substring(nodeInfo[h][0][0].lastIndexOf(".")+1 , nodeInfo[h][0][0].length());
     if (tmpname.equals(inputOrOut))
     {               
      nodeFound = true;
      break;
     }
     h++;
    }
    if (nodeFound)
    {   
     nodeInfo[h][1][0] = nodeInfo[h][1][0].replaceAll(" ", "_");
     if (firstEntryBeenSet)
     {  
      saveString +=  nodeInfo[h][1][0]; 
     }
     else
     {
      saveString +=  ":" + nodeInfo[h][1][0];  
     }
     firstEntryBeenSet = false;
    } 
    else //node not found
    {
     saveString +=  ","; 
    }            
   }
  }
 }
  returnArray.add(saveString);
 }
    catch(NumberFormatException nfe)
    {
   //A value could not be parsed
   saveString = "";
   noneEventChannelUsed = false;
   returnArray.add(saveString);
 }
 returnArray.add(Boolean.valueOf(noneEventChannelUsed)); //true if at least one record was built
    return returnArray; 
 }


}
