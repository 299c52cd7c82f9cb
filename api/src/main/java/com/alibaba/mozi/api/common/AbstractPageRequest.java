/*
 * Adds paging parameters to a signed request, defaulting pageNo to 1, pageSize to 20 and
 * returnTotalSize to false. The setters keep the current value when given null or an out-of-range
 * number, while the full constructor assigns whatever it receives.
 */
package com.alibaba.mozi.api.common;

/**
 * 基本分页Request对象
 *
 */
public abstract class AbstractPageRequest extends AbstractSignatureRequest {

    private static final long serialVersionUID = 6826703980414550712L;

    /**
     * 页码，从1开始
     */
    private Integer pageNo = 1;

    /**
     * 每页数量
     */
    private Integer pageSize = 20;

    /**
     * 是否返回总的数量
     */
    private Boolean returnTotalSize = false;

    public AbstractPageRequest() {
    }

    /**
     * Takes the values as given, without the range checks the setters apply, so null or a page
     * number below 1 can be stored here.
     */
    public AbstractPageRequest(Integer pageNo, Integer pageSize, Boolean returnTotalSize) {
        this.pageNo = pageNo;
        this.pageSize = pageSize;
        this.returnTotalSize = returnTotalSize;
    }

    public Integer getPageNo() {
        return pageNo;
    }

    public void setPageNo(Integer pageNo) {
        // Page numbers start at 1, so setPageNo(0) or setPageNo(null) leaves the previous value in
        // place (still 1 on a fresh object).
        if(pageNo!=null && pageNo>=1){
            this.pageNo = pageNo;
        }
    }

    public Integer getPageSize() {
        return pageSize;
    }

    public void setPageSize(Integer pageSize) {
        // Zero is accepted as a page size; negative values and null are ignored.
        if(pageSize!=null && pageSize>=0){
            this.pageSize = pageSize;
        }
    }

    public Boolean isReturnTotalSize() {
        return returnTotalSize;
    }

    public void setReturnTotalSize(Boolean returnTotalSize) {
        this.returnTotalSize = returnTotalSize;
    }

    @Override
    public String toString() {
        // Appends the parent's toString so inherited fields print after the paging ones.
        return "AbstractPageRequest{" +
                "pageNo=" + pageNo +
                ", pageSize=" + pageSize +
                ", returnTotalSize=" + returnTotalSize +
                "} " + super.toString();
    }
}
