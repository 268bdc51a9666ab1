<div>
<h3>计划凭证</h3>
<p>单号: ${bill_no!}</p>
<table border="1">
<tr><th>类</th><th>款</th><th>项</th><th>科目名称</th><th>部门编码</th><th>部门名称</th><th>金额</th><th>指标文号</th></tr>
<#list zjList![] as zj>
<tr><td>${zj["类"]!}</td><td>${zj["款"]!}</td><td>${zj["项"]!}</td><td>${zj["科目名称"]}</td><td>${zj["部门编码"]}</td><td>${zj["部门名称"]}</td><td>${zj["金额"]}</td><td>${zj["指标文号"]}</td></tr>
</#list>
</table>
</div>
