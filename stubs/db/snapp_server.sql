-- Stand-in for the company's SQL server: the tables, stored procedures and a small sample data set the app talks to.
-- Load (again at any time, it starts from scratch): mariadb -uroot -h127.0.0.1 < stubs/db/snapp_server.sql
-- The result sets of each procedure follow shared/SERVER.md: same labels, same order, no NULLs.

DROP DATABASE IF EXISTS snapp_srv;
CREATE DATABASE snapp_srv CHARACTER SET utf8mb4;
USE snapp_srv;

-- ---------------------------------------------------------------- tables

CREATE TABLE dealers (
  dlrcd     VARCHAR(20)  NOT NULL PRIMARY KEY,
  dlr_name  VARCHAR(100) NOT NULL,
  twn_name  VARCHAR(100) NOT NULL,
  reln_shrt VARCHAR(10)  NOT NULL,
  reln      VARCHAR(50)  NOT NULL,
  sec_reln  VARCHAR(50)  NOT NULL,
  pin       VARCHAR(4)   NOT NULL
);

CREATE TABLE staff (
  usrcd    VARCHAR(20)  NOT NULL PRIMARY KEY,
  passwrd  VARCHAR(50)  NOT NULL,
  usr_name VARCHAR(100) NOT NULL,
  desg     VARCHAR(50)  NOT NULL,
  warea    VARCHAR(100) NOT NULL
);

-- Written by the OTP page (stubs/otp), read by SNAPP_NEW_SP_DLR_LOGIN_A.
CREATE TABLE dealer_otp (
  id       INT AUTO_INCREMENT PRIMARY KEY,
  dlrcd    VARCHAR(20) NOT NULL,
  otp_code VARCHAR(4)  NOT NULL,
  mac      VARCHAR(50) NOT NULL DEFAULT '',
  sent_at  DATETIME    NOT NULL DEFAULT CURRENT_TIMESTAMP
);

CREATE TABLE schemes (
  sch_code VARCHAR(20)  NOT NULL PRIMARY KEY,
  reln     VARCHAR(50)  NOT NULL,   -- 'ALL' or a dealer's secondary relation
  sch_desc VARCHAR(100) NOT NULL
);

-- A dealer's enrolment in a scheme: its level, and the pictures it asks for (how many, and their name).
CREATE TABLE enrolments (
  dlrcd    VARCHAR(20)  NOT NULL,
  sch_code VARCHAR(20)  NOT NULL,
  lvl      VARCHAR(10)  NOT NULL,
  req      VARCHAR(10)  NOT NULL,
  img_name VARCHAR(100) NOT NULL,
  PRIMARY KEY (dlrcd, sch_code)
);

CREATE TABLE scheme_products (
  sch_code VARCHAR(20) NOT NULL,
  prdcd    VARCHAR(20) NOT NULL,
  PRIMARY KEY (sch_code, prdcd)
);

-- Each dealer's current document number; numbers come from one sequence, so no two dealers share one.
CREATE SEQUENCE docno_seq START WITH 1001;
CREATE TABLE dealer_docno (
  dlrcd    VARCHAR(20) NOT NULL PRIMARY KEY,
  maxdocno VARCHAR(20) NOT NULL UNIQUE
);

-- Product master.
CREATE TABLE prd_subgroups (
  sgn            VARCHAR(10)  NOT NULL PRIMARY KEY,
  sub_group_name VARCHAR(100) NOT NULL,
  sub_grp_cd     VARCHAR(20)  NOT NULL
);

-- group_cd: K = CKR, W = CWR, P = PAR, anything else = OTH. sub_group_code is prd_subgroups.sgn.
CREATE TABLE products (
  sl_no            INT          NOT NULL PRIMARY KEY,
  group_cd         VARCHAR(5)   NOT NULL,
  sub_group_code   VARCHAR(10)  NOT NULL,
  prdcd            VARCHAR(20)  NOT NULL UNIQUE,
  prd_name         VARCHAR(100) NOT NULL,
  points           VARCHAR(10)  NOT NULL,
  org_rate         VARCHAR(15)  NOT NULL,
  cpc_rate         VARCHAR(15)  NOT NULL,
  csd_rate         VARCHAR(15)  NOT NULL,
  nep_rate         VARCHAR(15)  NOT NULL,
  nos_mc           VARCHAR(10)  NOT NULL,   -- pieces in a master carton
  p_pg_cod         VARCHAR(20)  NOT NULL,
  pr_main_code     VARCHAR(20)  NOT NULL,
  nep_p_pg_cod     VARCHAR(20)  NOT NULL,
  nep_pr_main_code VARCHAR(20)  NOT NULL,
  new_prd          CHAR(1)      NOT NULL DEFAULT 'N'
);

CREATE TABLE discontinued_products (
  prdcd VARCHAR(20) NOT NULL PRIMARY KEY
);

-- One row: the master's version and when it was loaded.
CREATE TABLE prdmast_info (
  vrsn      VARCHAR(10) NOT NULL,
  time_load DATETIME    NOT NULL
);

-- What uploads store.
CREATE TABLE pictures (
  id       INT AUTO_INCREMENT PRIMARY KEY,
  usrcd    VARCHAR(20)  NOT NULL,
  dlrcd    VARCHAR(20)  NOT NULL,
  sch_cd   VARCHAR(20)  NOT NULL,
  comment  VARCHAR(500) NOT NULL,
  pic_name VARCHAR(255) NOT NULL,
  pic_time VARCHAR(50)  NOT NULL,
  maxdocno VARCHAR(20)  NOT NULL,
  pic      LONGBLOB,
  upld_at  DATETIME     NOT NULL DEFAULT CURRENT_TIMESTAMP
);

-- The display products chosen for an uploaded picture.
CREATE TABLE display_products (
  pic_id INT         NOT NULL,
  prdcd  VARCHAR(20) NOT NULL,
  qty    VARCHAR(10) NOT NULL,
  PRIMARY KEY (pic_id, prdcd),
  FOREIGN KEY (pic_id) REFERENCES pictures (id)
);

CREATE TABLE form_headers (
  maxdocno VARCHAR(20) NOT NULL PRIMARY KEY,
  usrcd    VARCHAR(20) NOT NULL,
  dlrcd    VARCHAR(20) NOT NULL,
  sch_cd   VARCHAR(20) NOT NULL,
  lvl      VARCHAR(10) NOT NULL,
  upld_at  DATETIME    NOT NULL DEFAULT CURRENT_TIMESTAMP
);

CREATE TABLE form_lines (
  maxdocno VARCHAR(20) NOT NULL,
  prdcd    VARCHAR(20) NOT NULL,
  qty      VARCHAR(10) NOT NULL,
  PRIMARY KEY (maxdocno, prdcd)
);

-- ---------------------------------------------------------------- procedures
-- Every SELECT in a procedure is one result set for the caller; the INSERTs and UPDATEs give none.

DELIMITER //

-- Shared by the two product-master procedures: the marker set A, then the eight master sets.
CREATE PROCEDURE SNAPP_PRDMAST_SETS()
BEGIN
  SELECT 'START' AS A;
  SELECT sgn AS SGN, sub_group_name AS SUB_GROUP_NAME, sub_grp_cd AS SUB_GRP_CD
    FROM prd_subgroups ORDER BY sgn + 0;
  SELECT sl_no AS SL_NO, group_cd AS GROUP_CD, sub_group_code AS SUB_GROUP_CODE, prdcd AS PRDCD, prd_name AS PRD_NAME
    FROM products ORDER BY sl_no;
  SELECT sl_no AS SL_NO, points AS POINTS, org_rate AS ORG_RATE, cpc_rate AS CPC_RATE, csd_rate AS CSD_RATE, nep_rate AS NEP_RATE
    FROM products ORDER BY sl_no;
  SELECT sl_no AS SL_NO, nos_mc AS NOS_MC, p_pg_cod AS P_PG_COD, pr_main_code AS PR_MAIN_CODE,
         nep_p_pg_cod AS NEP_P_PG_COD, nep_pr_main_code AS NEP_PR_MAIN_CODE
    FROM products ORDER BY sl_no;
  SELECT prdcd AS NEW_PRDCD FROM products WHERE new_prd = 'Y' ORDER BY sl_no;
  SELECT prdcd AS PRD_CD FROM discontinued_products ORDER BY prdcd;
  SELECT vrsn AS AVAIL_VRSN FROM prdmast_info;
  SELECT DATE_FORMAT(time_load, '%Y-%m-%d %H:%i:%s') AS TIME_LOAD,
         DATE_FORMAT(time_load, '%d/%m/%Y %h:%i %p') AS TIME_TO_SHOW
    FROM prdmast_info;
END //

-- Dealer sign-in (SERVER.md section 1).
CREATE PROCEDURE SNAPP_NEW_SP_DLR_LOGIN_A(IN p_dlrcd VARCHAR(255), IN p_mac VARCHAR(255), IN p_prdmast_vrsn VARCHAR(255),
                                          IN p_ip VARCHAR(255), IN p_app_vrsn VARCHAR(255))
BEGIN
  IF NOT EXISTS (SELECT 1 FROM dealers WHERE dlrcd = p_dlrcd) THEN
    SELECT 'ERR' AS A;
  ELSE
    SELECT 'GOT' AS A;
    SELECT otp_code AS REG_CODE FROM dealer_otp WHERE dlrcd = p_dlrcd ORDER BY id DESC LIMIT 1;
    SELECT pin AS COD FROM dealers WHERE dlrcd = p_dlrcd;
    SELECT dlrcd AS DLRCD, dlr_name AS DLR_NAME, twn_name AS TWN_NAME, reln_shrt AS RELN_SHRT, reln AS RELN, sec_reln AS SEC_RELN
      FROM dealers WHERE dlrcd = p_dlrcd;
    SELECT dlr_name AS A, reln AS B, twn_name AS C FROM dealers WHERE dlrcd = p_dlrcd;
    CALL SNAPP_PRDMAST_SETS();
  END IF;
END //

-- Staff sign-in. The password must match exactly, letter case included.
CREATE PROCEDURE SNAPP_NEW_SP_USR_LOGIN(IN p_usrcd VARCHAR(255), IN p_passwrd VARCHAR(255), IN p_mac VARCHAR(255),
                                        IN p_app_vrsn VARCHAR(255))
BEGIN
  IF EXISTS (SELECT 1 FROM staff WHERE usrcd = p_usrcd AND passwrd = p_passwrd COLLATE utf8mb4_bin) THEN
    SELECT 'GOT' AS A;
    SELECT usr_name AS A, desg AS B, warea AS C FROM staff WHERE usrcd = p_usrcd;
  ELSE
    SELECT 'ERR' AS A;
  END IF;
END //

-- Scheme list (SERVER.md section 2), for a known staff member or dealer.
CREATE PROCEDURE SNAPP_NEW_SCHEMES_DWNLD_1(IN p_usrcd VARCHAR(255))
BEGIN
  IF EXISTS (SELECT 1 FROM staff WHERE usrcd = p_usrcd) OR EXISTS (SELECT 1 FROM dealers WHERE dlrcd = p_usrcd) THEN
    SELECT 'GOT' AS A;
    SELECT sch_code, reln, sch_desc FROM schemes ORDER BY sch_code;
  ELSE
    SELECT 'ERR' AS A;
  END IF;
END //

-- A dealer's details, enrolled schemes and current document number (SERVER.md section 3).
-- A known dealer without a document number gets one here.
CREATE PROCEDURE SNAPP_DLR_ENRLD_SCHEMES_DWNLD(IN p_usrcd VARCHAR(255), IN p_dlrcd VARCHAR(255), IN p_mdocno VARCHAR(255),
                                              IN p_flag VARCHAR(255))
BEGIN
  INSERT INTO dealer_docno (dlrcd, maxdocno)
    SELECT dlrcd, NEXTVAL(docno_seq) FROM dealers
     WHERE dlrcd = p_dlrcd AND dlrcd NOT IN (SELECT dlrcd FROM dealer_docno);

  SELECT 'GO' AS A;
  SELECT 'START' AS START;
  SELECT dlrcd AS DLRCD, dlr_name AS DLR_NAME, twn_name AS TWN, reln AS RELN, 'A' AS STAT,
         DATE_FORMAT(CURDATE(), '%Y-%m-%d') AS DT
    FROM dealers WHERE dlrcd = p_dlrcd;
  SELECT e.dlrcd AS DLRCD, e.sch_code AS SCH_CODE, e.lvl AS lvl, s.sch_desc AS sch_desc
    FROM enrolments e JOIN schemes s ON s.sch_code = e.sch_code
   WHERE e.dlrcd = p_dlrcd ORDER BY e.sch_code;
  SELECT dlrcd AS DLRCD, sch_code AS SCH_CODE, lvl AS LVL, req AS REQ, img_name AS IMG_NAME
    FROM enrolments WHERE dlrcd = p_dlrcd ORDER BY sch_code;
  SELECT e.dlrcd AS DLRCD, p.sch_code AS SCH_CODE, p.prdcd AS PRDCD
    FROM enrolments e JOIN scheme_products p ON p.sch_code = e.sch_code
   WHERE e.dlrcd = p_dlrcd ORDER BY p.sch_code, p.prdcd;
  SELECT dlrcd AS DLRCD, maxdocno AS MAXDOCNO FROM dealer_docno WHERE dlrcd = p_dlrcd;
END //

-- Product master for staff (SERVER.md section 4): a first set the app skips, then the marker and eight sets.
CREATE PROCEDURE HAMS_SP_DEALER_PRDMAST(IN p_vrsn VARCHAR(255))
BEGIN
  SELECT 'GO' AS A;
  CALL SNAPP_PRDMAST_SETS();
END //

-- One picture upload: stores it and answers its SNAPP id with the dealer's name and town ('' without a known dealer).
CREATE PROCEDURE SNAPP_NEW_PIC_UPLD(IN p_usrcd VARCHAR(255), IN p_dlrcd VARCHAR(255), IN p_sch_cd VARCHAR(255),
                                    IN p_comment VARCHAR(500), IN p_pic_name VARCHAR(255), IN p_pic_time VARCHAR(255),
                                    IN p_maxdocno VARCHAR(255), IN p_pic LONGBLOB)
BEGIN
  INSERT INTO pictures (usrcd, dlrcd, sch_cd, comment, pic_name, pic_time, maxdocno, pic)
    VALUES (IFNULL(p_usrcd, ''), IFNULL(p_dlrcd, ''), IFNULL(p_sch_cd, ''), IFNULL(p_comment, ''),
            IFNULL(p_pic_name, ''), IFNULL(p_pic_time, ''), IFNULL(p_maxdocno, ''), p_pic);
  SELECT CONCAT('SNAPP_', LAST_INSERT_ID()) AS SNAPP_ID,
         IFNULL((SELECT dlr_name FROM dealers WHERE dlrcd = p_dlrcd), '') AS DLR_NM,
         IFNULL((SELECT twn_name FROM dealers WHERE dlrcd = p_dlrcd), '') AS DLR_TWN;
END //

-- One display product of the uploaded picture with this SNAPP id; sending it again replaces its quantity.
CREATE PROCEDURE SNAPP_NEW_DISPLAY_PRD_UPLD(IN p_snapp_id VARCHAR(255), IN p_prdcd VARCHAR(255), IN p_qty VARCHAR(255))
BEGIN
  REPLACE INTO display_products (pic_id, prdcd, qty)
    VALUES (CAST(SUBSTRING(p_snapp_id, 7) AS UNSIGNED), p_prdcd, IFNULL(p_qty, ''));
  SELECT 'GOT' AS A;
END //

-- One product line of a display form; sending the same product again replaces its quantity.
CREATE PROCEDURE SNAPP_NEW_DOC_PRD_UPLD(IN p_maxdocno VARCHAR(255), IN p_prdcd VARCHAR(255), IN p_qty VARCHAR(255))
BEGIN
  REPLACE INTO form_lines (maxdocno, prdcd, qty) VALUES (p_maxdocno, p_prdcd, IFNULL(p_qty, ''));
  SELECT 'GOT' AS A;
END //

-- The display form's header, sent last; the dealer then gets the next document number.
CREATE PROCEDURE SNAPP_NEW_DOC_UPLD(IN p_usrcd VARCHAR(255), IN p_dlrcd VARCHAR(255), IN p_maxdocno VARCHAR(255),
                                    IN p_sch_cd VARCHAR(255), IN p_lvl VARCHAR(255))
BEGIN
  IF NOT EXISTS (SELECT 1 FROM dealers WHERE dlrcd = p_dlrcd) THEN
    SELECT 'ERR' AS A;
  ELSE
    REPLACE INTO form_headers (maxdocno, usrcd, dlrcd, sch_cd, lvl)
      VALUES (p_maxdocno, IFNULL(p_usrcd, ''), p_dlrcd, IFNULL(p_sch_cd, ''), IFNULL(p_lvl, ''));
    UPDATE dealer_docno SET maxdocno = NEXTVAL(docno_seq) WHERE dlrcd = p_dlrcd;
    SELECT 'GOT' AS A;
  END IF;
END //

DELIMITER ;

-- ---------------------------------------------------------------- sample data

INSERT INTO dealers VALUES
  ('D000001', 'SHARMA HOME STORE', 'PUNE',   'RT', 'RETAILER',    'GOLD',   '1234'),
  ('D000002', 'CITY KITCHEN MART', 'NASHIK', 'RT', 'RETAILER',    'SILVER', '2345'),
  ('D000003', 'GOOD HOMES TRADERS', 'NAGPUR', 'DS', 'DISTRIBUTOR', 'SILVER', '3456');

INSERT INTO staff VALUES
  ('E1001', 'pass1', 'RAVI KUMAR', 'SALES OFFICER', 'WEST ZONE'),
  ('E1002', 'pass2', 'MEERA NAIR', 'AREA MANAGER',  'SOUTH ZONE');

INSERT INTO schemes VALUES
  ('SCH01', 'ALL',    'Window Display'),
  ('SCH02', 'GOLD',   'Shelf Display'),
  ('SCH03', 'SILVER', 'Counter Display'),
  ('SCH04', 'ALL',    'Festival Display');

-- D000002 is enrolled in nothing.
INSERT INTO enrolments VALUES
  ('D000001', 'SCH01', '1', '2', 'FRONT VIEW'),
  ('D000001', 'SCH02', '2', '1', 'SHELF VIEW'),
  ('D000003', 'SCH03', '1', '1', 'COUNTER VIEW');

INSERT INTO scheme_products VALUES
  ('SCH01', 'K301'), ('SCH01', 'K501'), ('SCH01', 'W241'),
  ('SCH02', 'K801'), ('SCH02', 'W281'), ('SCH02', 'P101'),
  ('SCH03', 'O101'), ('SCH03', 'K301');

INSERT INTO dealer_docno (dlrcd, maxdocno) SELECT dlrcd, NEXTVAL(docno_seq) FROM dealers ORDER BY dlrcd;

INSERT INTO prd_subgroups VALUES
  ('2',  'Cookers Small', 'CK-S'),
  ('3',  'Cookers Large', 'CK-L'),
  ('5',  'Frying Pans',   'FRY'),
  ('6',  'Woks',          'WOK'),
  ('8',  'Gaskets',       'GSK'),
  ('9',  'Handles',       'HDL'),
  ('11', 'Accessories',   'ACC');

INSERT INTO products VALUES
  ( 1, 'K', '2',  'K301', 'Cooker 3 L',         '3', '1450.00', '1300.00', '1250.00', '1400.00', '6',  'PG-K', 'K300', 'NPG-K', 'K300', 'N'),
  ( 2, 'K', '2',  'K501', 'Cooker 5 L',         '4', '1850.00', '1650.00', '1600.00', '1800.00', '6',  'PG-K', 'K500', 'NPG-K', 'K500', 'N'),
  ( 3, 'K', '3',  'K801', 'Cooker 8 L',         '5', '2450.00', '2200.00', '2100.00', '2400.00', '4',  'PG-K', 'K800', 'NPG-K', 'K800', 'N'),
  ( 4, 'K', '3',  'K121', 'Cooker 12 L',        '6', '3250.00', '2950.00', '2800.00', '3200.00', '2',  'PG-K', 'K120', 'NPG-K', 'K120', 'Y'),
  ( 5, 'W', '5',  'W241', 'Frying Pan 24 cm',   '2', '950.00',  '850.00',  '800.00',  '920.00',  '10', 'PG-W', 'W240', 'NPG-W', 'W240', 'N'),
  ( 6, 'W', '5',  'W281', 'Frying Pan 28 cm',   '3', '1250.00', '1100.00', '1050.00', '1200.00', '8',  'PG-W', 'W280', 'NPG-W', 'W280', 'N'),
  ( 7, 'W', '6',  'W301', 'Wok 30 cm',          '3', '1550.00', '1400.00', '1350.00', '1500.00', '6',  'PG-W', 'W300', 'NPG-W', 'W300', 'N'),
  ( 8, 'P', '8',  'P101', 'Gasket Small',       '1', '120.00',  '100.00',  '95.00',   '115.00',  '50', 'PG-P', 'P100', 'NPG-P', 'P100', 'N'),
  ( 9, 'P', '9',  'P201', 'Handle Set',         '1', '220.00',  '190.00',  '180.00',  '210.00',  '40', 'PG-P', 'P200', 'NPG-P', 'P200', 'N'),
  (10, 'O', '11', 'O101', 'Spoon Set',          '1', '350.00',  '300.00',  '290.00',  '340.00',  '24', 'PG-O', 'O100', 'NPG-O', 'O100', 'N'),
  (11, 'O', '11', 'O102', 'Steamer Basket',     '2', '550.00',  '480.00',  '460.00',  '530.00',  '12', 'PG-O', 'O100', 'NPG-O', 'O100', 'Y');

INSERT INTO discontinued_products VALUES ('K201'), ('W221');

INSERT INTO prdmast_info VALUES ('1.1', '2024-04-01 09:30:00');
