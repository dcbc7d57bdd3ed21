/*
 * Keeps an ordered list of Doc objects with a cursor for stepping through them. add appends a Doc
 * and advances the cursor, getVisioDoc jumps the cursor to an index, and next and previous move it
 * one step. At either end they return null without leaving the range. The cursor is static, so all
 * instances share it, and each constructor resets it to 0.
 */
package com.fendatec.Visio.Viewer;

import com.fendatec.Visio.Docs.Doc;

import java.util.Vector;

public class VisioLib {
    private Vector visioDocs;
    private static int currentIndex;

    public VisioLib() {
        visioDocs=new Vector();
        currentIndex=0;
    }

    public int getlength(){
        return visioDocs.size();
    }

    public void add(Doc projdoc ){
            visioDocs.add(projdoc);
            // After n adds on a fresh instance the cursor is n, so next returns null and previous
            // returns the last Doc.
            currentIndex++;
    }

    public void remove(int i){
        visioDocs.remove(i);
    }
    /*
    检索出的某个工程文件
     */
    public Doc getVisioDoc(int index){
        // The cursor moves before the lookup, so an out-of-range index still changes it before
        // Vector.get throws.
        currentIndex=index;
        return (Doc)visioDocs.get(index);
    }
    //根据唯一标识检索工程文件的位置
    public int findIndexByUUID(String uuid){
        int index=-1;
        for(int i=0;i<this.getlength();i++){
            if(((Doc)visioDocs.get(i)).getUUID().equals(uuid))
            {
                index=i;
                break;
            }

        }
        return index;
    }
  /*
  将索引指针下移一位，返回索引指针指向的元素
   */
    public Doc next(){
        currentIndex++;
        if(currentIndex<visioDocs.size()){
            return (Doc)visioDocs.get(currentIndex);
        }
        else{
            currentIndex--;
            return null;
        }
  }
/*
将索引指针上移一位，返回索引指针指向的元素
 */
    public Doc previous(){
        currentIndex--;
        if(currentIndex<0){
            currentIndex=0;
            return null;
        }
        else{
            return (Doc)visioDocs.get(currentIndex);
        }
    }


//end class
}
