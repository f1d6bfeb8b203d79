-- MariaDB schema: call detail, summary, voice CDR and DID number/order history tables read by the report services (rolled tables under their base name).

CREATE TABLE IF NOT EXISTS didCallDetails (
  dcdID BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  dcdDidNumber VARCHAR(64) DEFAULT NULL,
  dcdIRNNumber VARCHAR(64) DEFAULT NULL,
  dcdNumberType INT DEFAULT 0,
  dcdCoverageID BIGINT DEFAULT 0,
  dcdCountryID BIGINT DEFAULT 0,
  dcdFeatureMask INT DEFAULT 0,
  dcdTrunkID BIGINT DEFAULT 0,
  dcdNasIP BIGINT DEFAULT 0,
  dcdSourceIP BIGINT DEFAULT 0,
  dcdSourcePort INT DEFAULT 0,
  dcdDestinationIP BIGINT DEFAULT 0,
  dcdDestinationPort INT DEFAULT 0,
  dcdCallerID VARCHAR(64) DEFAULT NULL,
  dcdOutPrefix VARCHAR(64) DEFAULT NULL,
  dcdOutDialedNumber VARCHAR(64) DEFAULT NULL,
  dcdCallType INT DEFAULT 0,
  dcdIsCompleted INT DEFAULT 0,
  dcdDisconnectCauseCode INT DEFAULT 0,
  dcdBuyerAccountID BIGINT DEFAULT 0,
  dcdBuyerRateID BIGINT DEFAULT 0,
  dcdBuyerBilledDuration BIGINT DEFAULT 0,
  dcdBuyerCost DOUBLE DEFAULT 0,
  dcdBuyerTotalCost DOUBLE DEFAULT 0,
  dcdSupplierAccountID BIGINT DEFAULT 0,
  dcdSupplierRateID BIGINT DEFAULT 0,
  dcdSupplierBilledDuration BIGINT DEFAULT 0,
  dcdSupplierCost DOUBLE DEFAULT 0,
  dcdCallTerminationCost DOUBLE DEFAULT 0,
  dcdQueuedDuration BIGINT DEFAULT 0,
  dcdResponseDuration BIGINT DEFAULT 0,
  dcdCallSetUpTime BIGINT DEFAULT 0,
  dcdConnectTime BIGINT DEFAULT 0,
  dcdDisconnectTime BIGINT DEFAULT 0,
  KEY idx_dcdDisconnectTime (dcdDisconnectTime)
);

CREATE TABLE IF NOT EXISTS didCallSummary (
  dcsID BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  dcsDIDNumber VARCHAR(64) DEFAULT NULL,
  dcsNumberType INT DEFAULT 0,
  dcsCoverageID BIGINT DEFAULT 0,
  dcsCountryID BIGINT DEFAULT 0,
  dcsTrunkID BIGINT DEFAULT 0,
  dcsNasIP BIGINT DEFAULT 0,
  dcsCallType INT DEFAULT 0,
  dcsBuyerAccountID BIGINT DEFAULT 0,
  dcsBuyerBilledDuration BIGINT DEFAULT 0,
  dcsBuyerCost DOUBLE DEFAULT 0,
  dcsBuyerTotalCost DOUBLE DEFAULT 0,
  dcsSupplierAccountID BIGINT DEFAULT 0,
  dcsSupplierBilledDuration BIGINT DEFAULT 0,
  dcsSupplierCost DOUBLE DEFAULT 0,
  dcsCallTerminationCost DOUBLE DEFAULT 0,
  dcsTotalDuration BIGINT DEFAULT 0,
  dcsTotalCall INT DEFAULT 0,
  dcsTotalCompletedCall INT DEFAULT 0,
  dcsNer INT DEFAULT 0,
  dcsFromTime BIGINT DEFAULT 0,
  dcsToTime BIGINT DEFAULT 0,
  dcsHourInDay INT DEFAULT 0,
  dcsDayInMonth INT DEFAULT 0,
  KEY idx_dcsFromTime (dcsFromTime),
  KEY idx_dcsToTime (dcsToTime)
);

CREATE TABLE IF NOT EXISTS vbSuccessfulCDR (
  didCallDetailedID BIGINT DEFAULT 0,
  orgClientAccountID BIGINT DEFAULT 0,
  terClientAccountID BIGINT DEFAULT 0,
  orgIPAddress BIGINT DEFAULT 0,
  terIPAddress BIGINT DEFAULT 0,
  incomingCallingID VARCHAR(64) DEFAULT NULL,
  outgoingCallingID VARCHAR(64) DEFAULT NULL,
  calledStationID VARCHAR(64) DEFAULT NULL,
  orgDestCode VARCHAR(64) DEFAULT NULL,
  terDestCode VARCHAR(64) DEFAULT NULL,
  userName VARCHAR(64) DEFAULT NULL,
  orgRateID BIGINT DEFAULT 0,
  terRateID BIGINT DEFAULT 0,
  orgBilledDuration BIGINT DEFAULT 0,
  orgBilledAmount DOUBLE DEFAULT 0,
  terBilledDuration BIGINT DEFAULT 0,
  terBilledAmount DOUBLE DEFAULT 0,
  setupTime BIGINT DEFAULT 0,
  connectTime BIGINT DEFAULT 0,
  disconnectTime BIGINT DEFAULT 0,
  KEY idx_disconnectTime (disconnectTime)
);

CREATE TABLE IF NOT EXISTS vbFailedCDR (
  didCallDetailedID BIGINT DEFAULT 0,
  orgClientAccountID BIGINT DEFAULT 0,
  terClientAccountID BIGINT DEFAULT 0,
  orgIPAddress BIGINT DEFAULT 0,
  terIPAddress BIGINT DEFAULT 0,
  incomingCallingID VARCHAR(64) DEFAULT NULL,
  outgoingCallingID VARCHAR(64) DEFAULT NULL,
  calledStationID VARCHAR(64) DEFAULT NULL,
  orgDestCode VARCHAR(64) DEFAULT NULL,
  terDestCode VARCHAR(64) DEFAULT NULL,
  setupTime BIGINT DEFAULT 0,
  disconnectTime BIGINT DEFAULT 0,
  KEY idx_disconnectTime (disconnectTime)
);

CREATE TABLE IF NOT EXISTS vbAuthFailedCDR LIKE vbFailedCDR;

CREATE TABLE IF NOT EXISTS vbOrgASRACD (
  orgClientAccountID BIGINT DEFAULT 0,
  orgDestCode VARCHAR(64) DEFAULT NULL,
  totalSuccessfulCalls INT DEFAULT 0,
  totalUniqueCalls INT DEFAULT 0,
  duration BIGINT DEFAULT 0,
  orgBilledDuration BIGINT DEFAULT 0,
  orgBilledAmount DOUBLE DEFAULT 0,
  fromTime BIGINT DEFAULT 0,
  toTime BIGINT DEFAULT 0,
  KEY idx_fromTime (fromTime)
);

CREATE TABLE IF NOT EXISTS vbTerASRACD (
  terClientAccountID BIGINT DEFAULT 0,
  terDestCode VARCHAR(64) DEFAULT NULL,
  totalSuccessfulCalls INT DEFAULT 0,
  totalUniqueCalls INT DEFAULT 0,
  duration BIGINT DEFAULT 0,
  terBilledDuration BIGINT DEFAULT 0,
  terBilledAmount DOUBLE DEFAULT 0,
  fromTime BIGINT DEFAULT 0,
  toTime BIGINT DEFAULT 0,
  KEY idx_fromTime (fromTime)
);

CREATE TABLE IF NOT EXISTS didNumberHistory (
  dnhID BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  dnhDIDNumberID BIGINT DEFAULT 0,
  dnhOrderHistoryID BIGINT DEFAULT 0,
  dnhHistoryType INT DEFAULT 0,
  dnhNumberType INT DEFAULT 0,
  dnhCountryID BIGINT DEFAULT 0,
  dnhBuyerAccountID BIGINT DEFAULT 0,
  dnhSupplierAccountID BIGINT DEFAULT 0,
  dnhBuyerSetupCost DOUBLE DEFAULT 0,
  dnhBuyerMonthlyCost DOUBLE DEFAULT 0,
  dnhSupplierSetupCost DOUBLE DEFAULT 0,
  dnhSupplierMonthlyCost DOUBLE DEFAULT 0,
  dnhPurchasedMonth INT DEFAULT 0,
  dnhPurchaseTime BIGINT DEFAULT 0,
  KEY idx_dnhPurchaseTime (dnhPurchaseTime)
);

CREATE TABLE IF NOT EXISTS didOrderHistory (
  dohID BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  dohOrderStatus INT DEFAULT 0,
  dohOrderDate BIGINT DEFAULT 0,
  dohBuyerAccountID BIGINT DEFAULT 0,
  dohSupplierAccountID BIGINT DEFAULT 0,
  dohCoverageID BIGINT DEFAULT 0,
  dohCountryID BIGINT DEFAULT 0,
  dohNumberType INT DEFAULT 0
);

-- Main data read by the repositories.
CREATE TABLE IF NOT EXISTS clientInfo (
  accountID BIGINT NOT NULL PRIMARY KEY,
  companyName VARCHAR(128) DEFAULT NULL,
  currencyID INT DEFAULT 0,
  currencyName VARCHAR(16) DEFAULT NULL,
  voiceOracleID VARCHAR(64) DEFAULT NULL,
  smsOracleID VARCHAR(64) DEFAULT NULL,
  didOracleID VARCHAR(64) DEFAULT NULL,
  voiceMergedNOPID VARCHAR(64) DEFAULT NULL
);

CREATE TABLE IF NOT EXISTS client (
  accountID BIGINT NOT NULL PRIMARY KEY,
  customerID VARCHAR(128) DEFAULT NULL
);

CREATE TABLE IF NOT EXISTS didClient (
  accountID BIGINT NOT NULL PRIMARY KEY,
  clientType INT DEFAULT 0,
  clientCompany VARCHAR(128) DEFAULT NULL
);

CREATE TABLE IF NOT EXISTS country (
  id BIGINT NOT NULL PRIMARY KEY,
  countryName VARCHAR(128) DEFAULT NULL
);

CREATE TABLE IF NOT EXISTS didNumberType (
  id INT NOT NULL PRIMARY KEY,
  name VARCHAR(64) DEFAULT NULL
);

CREATE TABLE IF NOT EXISTS didCoverage (
  id BIGINT NOT NULL PRIMARY KEY,
  countryID BIGINT DEFAULT 0,
  numberType INT DEFAULT 0
);

CREATE TABLE IF NOT EXISTS didNumber (
  id BIGINT NOT NULL PRIMARY KEY,
  didNumber VARCHAR(64) DEFAULT NULL,
  coverageID BIGINT DEFAULT 0,
  numberType INT DEFAULT 0
);

CREATE TABLE IF NOT EXISTS didTrunk (
  id BIGINT NOT NULL PRIMARY KEY,
  accountID BIGINT DEFAULT 0,
  trunkName VARCHAR(128) DEFAULT NULL,
  trunkType INT DEFAULT 0
);

CREATE TABLE IF NOT EXISTS destination (
  destinationCode VARCHAR(64) NOT NULL PRIMARY KEY,
  destinationName VARCHAR(128) DEFAULT NULL
);

CREATE TABLE IF NOT EXISTS rate (
  id BIGINT NOT NULL PRIMARY KEY,
  flatRate DOUBLE DEFAULT 0,
  firstInterval INT DEFAULT 0,
  incrementInterval INT DEFAULT 0
);

CREATE TABLE IF NOT EXISTS didInboundRate (
  id BIGINT NOT NULL PRIMARY KEY,
  fixedRPM DOUBLE DEFAULT 0,
  mobileRPM DOUBLE DEFAULT 0,
  payphoneRPM DOUBLE DEFAULT 0,
  firstInterval INT DEFAULT 0,
  incrementInterval INT DEFAULT 0
);

CREATE TABLE IF NOT EXISTS disconnectCode (
  code INT NOT NULL PRIMARY KEY,
  causeText VARCHAR(128) DEFAULT NULL,
  isNER TINYINT DEFAULT 0
);

CREATE TABLE IF NOT EXISTS servicePrefix (
  id BIGINT NOT NULL PRIMARY KEY,
  serviceName VARCHAR(64) NOT NULL
);

CREATE TABLE IF NOT EXISTS configuration (
  cfgID BIGINT NOT NULL PRIMARY KEY,
  cfgValue VARCHAR(255) DEFAULT NULL
);
