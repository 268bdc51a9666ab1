-- 项目的 MariaDB 表结构 (bin/services.sh 载入; 应用连接以 sql_mode=ORACLE 运行)
-- 每一部分一节, 各节只放本部分用到的表、视图、序列与过程

-- ==== 公共: Oracle 函数在 MariaDB 中的替代 ====
CREATE FUNCTION to_number(s VARCHAR(64)) RETURNS DECIMAL(38,10) DETERMINISTIC RETURN CAST(s AS DECIMAL(38,10));

-- ==== 工作日历 (workday) ====
CREATE TABLE sys_work_day (
	china_date VARCHAR(10) NOT NULL PRIMARY KEY,
	set_year INT,
	date_month VARCHAR(2),
	date_day VARCHAR(2),
	week VARCHAR(2),
	date_type VARCHAR(1)
);

-- ==== 登录、用户与会话 (login) ====

-- ==== Redis、过滤器、心跳、定时任务 ====

-- ==== 配置服务 (config) ====

-- ==== 菜单状态与视图 (menu, view) ====

-- ==== 消息与待办 (message) ====

-- ==== 要素与字典 (dictionary) ====

-- ==== 科目与 CCID (gl) ====

-- ==== 规则、银行账户与页面资源 (rule, account, init) ====

-- ==== 门户与 Web 服务 (portal) ====

-- ==== 工作流设计 (workflow) ====
CREATE SEQUENCE seq_sys_wf_id;
CREATE TABLE sys_wf_flows (
	wf_id BIGINT NOT NULL PRIMARY KEY,
	wf_code VARCHAR(64),
	wf_name VARCHAR(200),
	wf_table_name VARCHAR(64),
	id_column_name VARCHAR(64),
	set_year INT,
	rg_code VARCHAR(64)
);
CREATE TABLE sys_wf_nodes (
	node_id BIGINT NOT NULL PRIMARY KEY,
	wf_id BIGINT,
	node_code VARCHAR(64),
	node_name VARCHAR(200),
	set_year INT,
	rg_code VARCHAR(64)
);
CREATE TABLE sys_wf_node_conditions (
	wf_id BIGINT,
	line_id VARCHAR(64),
	node_id BIGINT,
	next_node_id BIGINT,
	condition_id VARCHAR(200),
	set_year INT,
	rg_code VARCHAR(64)
);
CREATE TABLE sys_wf_current_item (
	node_id BIGINT,
	entity_id VARCHAR(64),
	set_year INT,
	rg_code VARCHAR(64)
);
CREATE TABLE sys_wf_complete_item LIKE sys_wf_current_item;
CREATE TABLE sys_wf_current_tasks (
	entity_id VARCHAR(64),
	wf_id BIGINT,
	current_node_id BIGINT,
	next_node_id BIGINT,
	action_type_code VARCHAR(20),
	operation_date VARCHAR(30),
	create_user VARCHAR(64),
	create_date VARCHAR(30),
	set_year INT,
	rg_code VARCHAR(64)
);
CREATE TABLE sys_wf_complete_tasks LIKE sys_wf_current_tasks;
CREATE TABLE sys_wf_end_tasks LIKE sys_wf_current_tasks;
CREATE TABLE sys_tablemanager (
	table_code VARCHAR(64) NOT NULL PRIMARY KEY,
	table_name VARCHAR(200),
	id_column_name VARCHAR(64)
);
CREATE TABLE sys_wf_extend_rule (
	rule_id VARCHAR(64) NOT NULL PRIMARY KEY,
	rule_name VARCHAR(200),
	rule_type VARCHAR(20),
	sys_type VARCHAR(20)
);
CREATE TABLE sys_metadata (
	field_code VARCHAR(64),
	field_valueset VARCHAR(2000)
);
CREATE TABLE sys_app (
	sys_guid VARCHAR(64),
	sys_id VARCHAR(20) NOT NULL PRIMARY KEY,
	sys_name VARCHAR(200),
	sys_desc VARCHAR(400),
	enabled INT,
	version VARCHAR(20)
);

-- ==== 区划复制 (region) ====

-- ==== 打印 (commonprint) ====
CREATE TABLE aib_czzhbk_bill (
	bill_id VARCHAR(38) NOT NULL PRIMARY KEY,
	bill_no VARCHAR(42) NOT NULL
);
CREATE TABLE aib_czzhbk_detail (
	detail_id VARCHAR(38) NOT NULL PRIMARY KEY,
	bill_id VARCHAR(38) NOT NULL,
	expfunc_code VARCHAR(42),
	expfunc_name VARCHAR(200),
	agency_code VARCHAR(42),
	agency_name VARCHAR(200),
	pay_money DECIMAL(18,2),
	file_name VARCHAR(200)
);
-- 计划凭证打印视图: 功能分类编码拆为类 (3 位)、款 (2 位)、项 (2 位)
CREATE VIEW vw_aib_czzhbk_rpt AS
	SELECT b.bill_no, SUBSTR(d.expfunc_code, 1, 3) km_l, SUBSTR(d.expfunc_code, 4, 2) km_k, SUBSTR(d.expfunc_code, 6, 2) km_x,
		d.expfunc_name, d.agency_code, d.agency_name, d.pay_money, d.file_name
	FROM aib_czzhbk_bill b JOIN aib_czzhbk_detail d ON d.bill_id = b.bill_id;
-- 系统参数 (配置服务一节也用此表): 打印服务地址
CREATE TABLE sys_userpara (
	chr_id VARCHAR(38) NOT NULL PRIMARY KEY,
	chr_code VARCHAR(60) NOT NULL,
	chr_name VARCHAR(200),
	chr_value VARCHAR(500),
	chr_desc VARCHAR(500),
	sys_id VARCHAR(38),
	is_visible INT DEFAULT 1,
	rg_code VARCHAR(42) NOT NULL,
	set_year INT NOT NULL
);
INSERT INTO sys_userpara (chr_id, chr_code, chr_name, chr_value, rg_code, set_year) VALUES ('reportaddr', 'reportaddr', '打印服务地址', 'localhost:8080', '000000', 2026);
